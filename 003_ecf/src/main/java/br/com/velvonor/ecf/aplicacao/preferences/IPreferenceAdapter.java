/*
 * One read/write API for boolean, string and date preferences over either Eclipse preference nodes
 * or a JFace store.
 */
package br.com.velvonor.ecf.aplicacao.preferences;

import java.util.Date;

public interface IPreferenceAdapter {

    boolean getBoolean(String key);
    void setBoolean(String key, boolean value);
    String getString(String key);
    void setString(String key, String value);
    Date getDate(String key);
    void setDate(String key, Date value);

}
