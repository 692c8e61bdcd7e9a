/*
 * Encodes the text into a bit matrix once, in the constructor, with ZXing's MultiFormatWriter;
 * each qrImage call turns that matrix into a new image. Encoding failures surface as
 * WriterException from the constructor.
 */
package Obsidian.PowerAssist.QRCode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.util.Map;

/**
 Draws a barcode (the About page's QR code) of the given text.
*/
public class QRGenerator {

    private final BitMatrix _bitMatrix;

    public QRGenerator(String text, BarcodeFormat format, int width, int height, int margin) throws WriterException {
        // The margin hint sets the width of the blank border drawn around the code.
        _bitMatrix = new MultiFormatWriter().encode(text, format, width, height, Map.of(EncodeHintType.MARGIN, margin));
    }

    public BufferedImage qrImage() {
        return MatrixToImageWriter.toBufferedImage(_bitMatrix);
    }
}
