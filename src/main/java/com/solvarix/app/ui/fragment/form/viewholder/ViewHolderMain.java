/*
 * Base view holder for the rows of a dynamic form. It holds the context, the owning fragment, one
 * text watcher and style lookups, plus helpers that set up an EditText from a field's type, hint,
 * length and default. Other helpers translate between list item ids, texts and positions.
 * Subclasses bind a field by registering it in the fragment's JS maps, filling the view, then
 * attaching CustomTextWatcher, which writes each edit into fragment.responses keyed by field id.
 * All of this state lives in the fragment's public maps, so fragment must be set before any bind
 * or text event.
 */
package com.solvarix.app.ui.fragment.form.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.app.ThemeManager;
import com.solvarix.app.libraries.Tools;
import com.solvarix.app.services.object.SynFormInputsResponse;
import com.solvarix.app.services.object.SynListValueResponse;
import com.solvarix.app.services.object.SynStyleResponse;
import com.solvarix.app.styles.StyleManager;
import com.solvarix.app.ui.fragment.form.FormRecyclerFragment;

import java.util.ArrayList;

public class ViewHolderMain extends RecyclerView.ViewHolder {
   public Context _context;
   public View rootView;
   public FormRecyclerFragment fragment;
   public CustomTextWatcher tw;
   /**
    * Styles and theme flag are read from the singletons each time a holder is constructed, not at
    * each bind.
    */
   public SynStyleResponse mainStyle = StyleManager.getInstance().getStyleByType("navbar");
   public SynStyleResponse buttonStyle = StyleManager.getInstance().getStyleByType("button");
   public SynStyleResponse screenStyle = StyleManager.getInstance().getStyleByType("screen");
   /**
    * Theme index 0 is treated as the light theme.
    */
   public boolean isLightTheme = (ThemeManager.getInstance().getCurrentTheme() == 0) ? true : false;
   

   
   /**
    * Set by subclasses during bind and read by CustomTextWatcher to decide whether an edit must
    * trigger a script rescan.
    */
   boolean isJSInput = false;
   boolean isJSOutput = false;



   public ViewHolderMain(View itemView) {
      super(itemView);
   }

   /** Shows the input at this position; each row type fills its own views. */
   public void bindItem(SynFormInputsResponse data, int position) throws java.text.ParseException {
   }



   /**
    * Type strings are matched case-sensitively, so "Date_Time" and "date_time" differ; a type not
    * listed leaves the EditText as it is.
    */
   public void setEditTextType(EditText etInput,String type) {

      if (type.equals("text")) {

         etInput.setSingleLine(true);
         

      } else if (type.equals("pass")) {

         etInput.setSingleLine(true);
         etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

      } else if (type.equals("list") || type.equals("List_Multi") || type.equals("date") || type.equals("Date_Time") || type.equals("Time") || type.equals("product")) {

         // Picker-driven inputs: no keyboard, no direct focus
         etInput.setInputType(InputType.TYPE_NULL);
         etInput.setFocusable(false);

      }  else if (type.equals("mail")) {

         etInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

      } else if (type.equals("URL")) {

         etInput.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

      } else if (type.equals("integer")) {

         etInput.setInputType(InputType.TYPE_CLASS_NUMBER);

      } else if (type.equals("numeric")) {

         // Allows a decimal point and a leading minus sign, e.g. "-12.5".
         etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

      }

   }



   public void setEditTextDefaultValue(EditText etInput,String defaultValue) {

      if (defaultValue != null) {

         etInput.setText(defaultValue);

      }

   }



   /**
    * A length of zero or less applies no limit; otherwise the length filter replaces every filter
    * already on the field.
    */
   public void setEditMaxLength(EditText etInput,int maxLength){

      if(maxLength > 0){

         etInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});

      }

   }



   public void setEditTextHint(EditText etInput,String hint) {

      // Null, empty or single-space hints are skipped, leaving the previous hint in place.
      if (hint != null && !hint.equals("") && !hint.equals(" ")) {

         etInput.setHint(hint);
         etInput.setHintTextColor(Color.GRAY);

      }

   }



   /**
    * Matches on text ignoring case and returns the first hit, e.g. "red" against [("Red", 4)]
    * gives 4; no match gives 0.
    */
   public int getIdFromStringListValue(String response,ArrayList<SynListValueResponse> listValue) {

      int responseId = 0;

      for (int i = 0; i < listValue.size(); i++) {

         SynListValueResponse value = listValue.get(i);

         if (value.textValue.equalsIgnoreCase(response)){

            responseId = value.identifiant;

            break;

         }

      }

      return responseId;

   }



   /**
    * Exact id match, first hit wins; an unknown id yields an empty string.
    */
   public String getStringFromId(int idItem,ArrayList<SynListValueResponse> listValueResponse) {

      String response = "";

      for (SynListValueResponse value : listValueResponse) {

         if (idItem == value.identifiant){

            response = value.textValue;

            break;

         }

      }

      return response;

   }



   /**
    * Index i of the result holds the text of data.get(i), so a choice in a dialog maps straight
    * back to the list entry.
    */
   public CharSequence[] fillItems(ArrayList<SynListValueResponse> data) {

      CharSequence[] items = new CharSequence[data.size()];

      int i = 0;

      for (SynListValueResponse value : data) {

         items[i] = value.textValue;

         i++;

      }

      return items;

   }



   /**
    * Parses the id and counts entries up to the match, e.g. "7" against ids [3, 7] gives 1; an
    * empty list or a non-numeric string gives -1 and the exception is only logged.
    */
   public int getIndexFromId(String sIdItem,ArrayList<SynListValueResponse> data) {

      int index = -1;

      try {

         int idItem = Integer.valueOf(sIdItem);

         for (SynListValueResponse value : data) {

            index++;

            if (idItem == value.identifiant) {

               break;

            }

         }

      } catch(Exception e) {

         Log.e(getClass().toString(), e.getMessage() + " || " + e.getCause());

      }

      return index;

   }



   public boolean checkJSInput(SynFormInputsResponse data) {

      // Local flag; the caller stores the result in the holder field.
      boolean isJSInput = false;

      if(data.jsInput != null && !data.jsInput.equalsIgnoreCase("") && !data.jsInput.equalsIgnoreCase("  ")) {

         isJSInput = true;

         // Maps the script input name to this field's id so the fragment can find the value when
         // scripts run.
         fragment.JSInputs.put(data.jsInput,data.identifiant);

      }

      return isJSInput;

   }



   public boolean checkJSOutput(SynFormInputsResponse data,int position) {

      boolean isJSOutput = false;

      // Only "js_output" fields qualify; they are keyed by adapter position rather than field id.
      if(data.type.equalsIgnoreCase("js_output")) {

         if(data.jsOutput != null && !data.jsOutput.equalsIgnoreCase("") && !data.jsOutput.equalsIgnoreCase("  ")) {

            isJSOutput = true;

            fragment.JSOutputs.put(position,data);

         }

      }

      return isJSOutput;

   }


   /**
    * Inner class, so it reads the fragment and the JS flags of the holder that created it.
    */
   public class CustomTextWatcher implements TextWatcher{
      private SynFormInputsResponse _data;

      
      /**
       * Must be called before the watcher is attached; while _data is null every edit is ignored.
       */
      public void setData(SynFormInputsResponse data){
         _data = data;
      }


      @Override
      public void beforeTextChanged (CharSequence s, int start, int count, int after){

      }
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count){
         
      }
      
      @Override
      public void afterTextChanged(Editable editable){
         if(_data != null) {
            // Static flag, set on any edit including one that clears the field.
            FormRecyclerFragment._userHasBeginToFill = true;
            // Non-blank text is stored; empty or single-space text removes the entry, so a cleared
            // field counts as unanswered.
            if(!editable.toString().equalsIgnoreCase("") && !editable.toString().equalsIgnoreCase(" ")){
               fragment.responses.put(_data.identifiant, editable.toString());
            }else{
               if(fragment.responses.containsKey(_data.identifiant)){
                  fragment.responses.remove(Integer.valueOf(_data.identifiant));
               }
            }

            // Only fields that feed a script, and are not themselves script outputs, make the
            // fragment re-evaluate its scripts.
            if (isJSInput && !isJSOutput) {
               fragment.scanJSScripts();
            }
         }
      }
   }

   /**
    * DONE hides the keyboard and consumes the event. NEXT moves focus downward and only hides the
    * keyboard when no view below accepts focus; otherwise the event is left unconsumed.
    */
   TextView.OnEditorActionListener _editorActionTextListener = new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
         boolean response = false;
         if(actionId == EditorInfo.IME_ACTION_DONE){
            Tools.hideKeyboard(fragment.getActivity());
            response = true;
         }else if(actionId == EditorInfo.IME_ACTION_NEXT){
            if(!v.requestFocus(View.FOCUS_DOWN)){
               Tools.hideKeyboard(fragment.getActivity());
               response = true;
            }
         }
         return response;
      }
   };

}
