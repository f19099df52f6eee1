/*
 * Stand-in for tess-two's TessBaseAPI, whose native library can't load here: recognition is handed
 * to Debian's tesseract command with the data path, language, page segmentation mode and variables
 * that it was given.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {

    public static final String VAR_CHAR_WHITELIST = "tessedit_char_whitelist";
    public static final int OEM_DEFAULT = 3;

    public static final class PageSegMode {
        public static final int PSM_SINGLE_BLOCK = 6;
    }

    private final Map<String, String> m_variables = new LinkedHashMap<String, String>();
    private String m_dataPath;
    private String m_language;
    private int m_pageSegMode = PageSegMode.PSM_SINGLE_BLOCK;
    private File m_image;
    private boolean m_debug;

    public void setDebug(boolean enabled) {
        m_debug = enabled;
    }

    public boolean setVariable(String var, String value) {
        // Any name is kept and true returned, while Tesseract answers false for a variable name it
        // does not know.
        m_variables.put(var, value);
        return true;
    }

    /** datapath is the folder that holds tessdata/; false when the language's data is not there. */
    public boolean init(String datapath, String language, int ocrEngineMode) {
        m_dataPath = datapath;
        m_language = language;
        // ocrEngineMode is ignored, so the tesseract command runs with its own default engine.
        return new File(datapath, "tessdata/" + language + ".traineddata").isFile();
    }

    public void setPageSegMode(int mode) {
        m_pageSegMode = mode;
    }

    public void setImage(Bitmap bmp) {
        clear();
        try {
            m_image = File.createTempFile("tess", ".png");
            try (FileOutputStream out = new FileOutputStream(m_image)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            m_image = null;
        }
    }

    /** The recognized text, empty when there is no image or tesseract fails. */
    public String getUTF8Text() {
        if (m_image == null || m_dataPath == null)
            return "";
        List<String> cmd = new ArrayList<String>();
        cmd.add("tesseract");
        cmd.add(m_image.getPath());
        cmd.add("stdout");
        cmd.add("--tessdata-dir");
        cmd.add(new File(m_dataPath, "tessdata").getPath());
        cmd.add("-l");
        cmd.add(m_language);
        cmd.add("--psm");
        cmd.add(String.valueOf(m_pageSegMode));
        for (Map.Entry<String, String> v : m_variables.entrySet()) {
            cmd.add("-c");
            cmd.add(v.getKey() + "=" + v.getValue());
        }
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            p.waitFor();
            String text = out.toString(StandardCharsets.UTF_8.name()).trim();
            if (m_debug)
                Log.d("TessBaseAPI", "tesseract: " + text);
            return text;
        } catch (Exception e) {
            return "";
        }
    }

    public void clear() {
        if (m_image != null)
            m_image.delete();
        m_image = null;
    }

    public void end() {
        m_dataPath = null;
    }
}
