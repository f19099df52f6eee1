/*
 * Converts between images and 1-bit printer data. getPrintImg thresholds a Bitmap through
 * convertImg, and getHexImg unpacks a row-major 1-bit buffer through convertHex. Both then pack
 * eight vertically stacked dots per byte, in horizontal bands of eight rows. HexToImg turns a
 * row-major buffer back into a black-and-white Bitmap, and the remaining helpers convert between
 * bytes, ints and hex strings.
 */
package com.jallelin.api;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PublicMethod
{

  /**
   * Rows are padded to a multiple of 8 so every band is full, and padding rows stay 0 and pack as
   * unset bits. Within a column, the top row of the band is bit 7. With width 10 and height 20,
   * needHeight is 24, there are three bands and the result holds 30 bytes; the byte for column j
   * of band b sits at 10*b + j.
   */
  public static byte[] getPrintImg(Bitmap img)
  {
    int width = img.getWidth();
    int height = img.getHeight();
    int needHeight = height;
    if (needHeight % 8 != 0) {
      needHeight += 8 - needHeight % 8;
    }
    int[][] pixels = convertImg(img, needHeight);
    byte[] printArr = new byte[width * needHeight / 8];
    for (int i = 0; i < needHeight; i += 8) {
      for (int j = 0; j < width; j++) {
        int value = (pixels[(i + 7)][j] << 0) + (pixels[(i + 6)][j] << 1) + (pixels[(i + 5)][j] << 2) + (pixels[(i + 4)][j] << 3) + (pixels[(i + 3)][j] << 4) + (pixels[(i + 2)][j] << 5) + (pixels[(i + 1)][j] << 6) + (pixels[i][j] << 7);

        printArr[(width * i / 8 + j)] = ((byte)value);
      }
    }
    return printArr;
  }

  /**
   * Uses the same band packing as getPrintImg, but the source is a row-major buffer of width/8
   * bytes per row, so width must be a multiple of 8.
   */
  public static byte[] getHexImg(byte[] buffer, int width, int height)
  {
    int needHeight = height;
    if (needHeight % 8 != 0) {
      needHeight += 8 - needHeight % 8;
    }
    int[][] pixels = convertHex(buffer, width, height);
    byte[] printArr = new byte[width * needHeight / 8];
    for (int i = 0; i < needHeight; i += 8)
      for (int j = 0; j < width; j++) {
        int value = (pixels[(i + 7)][j] << 0) + (pixels[(i + 6)][j] << 1) + (pixels[(i + 5)][j] << 2) + (pixels[(i + 4)][j] << 3) + (pixels[(i + 3)][j] << 4) + (pixels[(i + 2)][j] << 5) + (pixels[(i + 1)][j] << 6) + (pixels[i][j] << 7);

        printArr[(width * i / 8 + j)] = ((byte)value);
      }
    return printArr;
  }

  /**
   * Returns needHeight rows but fills only the image's real rows, leaving the extra rows 0. Alpha
   * is ignored, and luminance uses weights 0.3, 0.59 and 0.11; anything under 125 becomes 1, a
   * dot. Pure red (255,0,0) gives 76 and prints, while pure green gives 150 and does not.
   */
  public static int[][] convertImg(Bitmap img, int needHeight)
  {
    int width = img.getWidth();
    int height = img.getHeight();
    int[][] printArr = new int[needHeight][width];
    int[] pixels = new int[width * height];
    img.getPixels(pixels, 0, width, 0, 0, width, height);

    for (int i = 0; i < height; i++)
      for (int j = 0; j < width; j++) {
        int pixelColor = pixels[(width * i + j)];

        int red = (pixelColor & 0xFF0000) >> 16;
        int green = (pixelColor & 0xFF00) >> 8;
        int blue = pixelColor & 0xFF;

        int n = (int)(red * 0.3D + green * 0.59D + blue * 0.11D);

        if (n < 125)
          printArr[i][j] = 1;
        else {
          printArr[i][j] = 0;
        }
      }
    return printArr;
  }

  public static int[][] convertHex(byte[] buffer, int width, int height)
  {
    int needHeight = height;
    if (needHeight % 8 != 0) {
      needHeight += 8 - needHeight % 8;
    }
    int[][] printArr = new int[needHeight][width];
    // Each source row takes width/8 bytes, with the leftmost pixel in the most significant bit.
    int bufferWidth = width / 8;

    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j += 8) {
        int tmp = j / 8;
        int value = buffer[(i * bufferWidth + tmp)] & 0xFF;

        for (int k = 0; k < 8; k++) {
          // Shift binds tighter than &, so this is bit (7 - k) of value.
          printArr[i][(j + k)] = (value >> 7 - k & 0x1);
        }
      }
    }
    return printArr;
  }

  /**
   * A set bit becomes black and a clear bit white. Width should be a multiple of 8 as in
   * convertHex, and buffer must hold height*width/8 bytes.
   */
  public static Bitmap HexToImg(byte[] buffer, int width, int height)
  {
    int[] printArr = new int[width * height];
    int bufferWidth = width / 8;

    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j += 8) {
        int tmp = j / 8;
        int value = buffer[(i * bufferWidth + tmp)] & 0xFF;

        for (int k = 0; k < 8; k++) {
          boolean bWhite = (value >> 7 - k & 0x1) == 0;
          if (bWhite)
            printArr[(i * width + j + k)] = Color.WHITE;
          else {
            printArr[(i * width + j + k)] = Color.BLACK;
          }
        }
      }
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    bitmap.setPixels(printArr, 0, width, 0, 0, width, height);
    return bitmap;
  }
  /**
   * Big-endian: b0 is the high byte, so 0x00, 0x00, 0x01, 0x02 gives 258.
   */
  public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
    return (b0 & 0xFF) << 24 | (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8 | b3 & 0xFF;
  }

  /**
   * Covers src[start] up to but not including src[end], two uppercase digits per byte, so
   * {0x0A,(byte)0xFF} gives "0AFF". Returns null for a null src or an end of zero or less, and an
   * empty string when start >= end > 0.
   */
  public static String bytesToHexString(byte[] src, int start, int end)
  {
    StringBuilder stringBuilder = new StringBuilder("");
    if ((src == null) || (end <= 0)) {
      return null;
    }
    for (int i = start; i < end; i++) {
      int v = src[i] & 0xFF;
      String hv = Integer.toHexString(v);
      if (hv.length() < 2) {
        stringBuilder.append(0);
      }
      stringBuilder.append(hv);
    }

    return stringBuilder.toString().toUpperCase();
  }
  /**
   * Reads two characters per byte after upper-casing, so "0aff" gives {0x0A,(byte)0xFF}. A
   * trailing odd character is ignored, and null or empty input returns null.
   */
  public static byte[] hexStringToBytes(String hexString) {
    if ((hexString == null) || (hexString.equals(""))) {
      return null;
    }
    hexString = hexString.toUpperCase();
    int length = hexString.length() / 2;
    char[] hexChars = hexString.toCharArray();
    byte[] d = new byte[length];
    for (int i = 0; i < length; i++) {
      int pos = i * 2;
      d[i] = ((byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[(pos + 1)])));
    }
    return d;
  }

  private static byte charToByte(char c)
  {
    return (byte)"0123456789ABCDEF".indexOf(c);
  }
}
