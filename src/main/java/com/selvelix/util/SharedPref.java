/*
 * Reads and writes string and int values in the private preferences file named "share", committing
 * each write immediately.
 */
package com.selvelix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref
{
    private SharedPreferences m_sps                 = null;
    private SharedPreferences.Editor m_editor       = null;
    /**
     * One editor is created here and reused by every setter.
     */
    public SharedPref(Context context)
    {
        m_sps = context.getSharedPreferences("share",
                Context.MODE_PRIVATE);
        m_editor = m_sps.edit();
    }

    public void setPrefValue(String sKey, String sValue)
    {
        m_editor.putString(sKey, sValue);
        // commit writes synchronously, and its success result is discarded.
        m_editor.commit();
    }

    public String getPrefValue(String sKey, String sDefValue)
    {
        return m_sps.getString(sKey, sDefValue);
    }


    public void setPrefValue(String sKey, int nValue)
    {
        m_editor.putInt(sKey, nValue);
        m_editor.commit();
    }

    /**
     * Returns nDefValue when the key is absent; a key holding a string makes getInt throw
     * ClassCastException.
     */
    public int getPrefValue(String sKey, int nDefValue)
    {
        return m_sps.getInt(sKey, nDefValue);
    }
}
