package me.dm7.barcodescanner.zbar;

/** Stand-in for the zbar module's Result: the decoded text and its format. */
public class Result {
    private final String contents;
    private final BarcodeFormat barcodeFormat;

    public Result(String contents, BarcodeFormat barcodeFormat) {
        this.contents = contents;
        this.barcodeFormat = barcodeFormat;
    }

    public String getContents() { return contents; }
    public BarcodeFormat getBarcodeFormat() { return barcodeFormat; }
}
