/*
 * Models a CT-e status query as three required child elements, tpAmb, xServ and chCTe, written in
 * that order through propOrder, plus a required versao attribute. All values are plain strings and
 * are not checked when set. With FIELD access, JAXB reads and writes the fields directly,
 * bypassing the accessors.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsSitCTe", propOrder = {
    "tpAmb",
    "xServ",
    "chCTe"
})
public class TConsSitCTe {

    @XmlElement(required = true)
    protected String tpAmb;
    
    @XmlElement(required = true)
    protected String xServ;
    
    @XmlElement(required = true)
    protected String chCTe;
    
    // The required flag describes the schema only. A null versao is simply left out when the
    // object is written.
    @XmlAttribute(required = true)
    protected String versao;

    public String getTpAmb() {
        return tpAmb;
    }

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public String getXServ() {
        return xServ;
    }

    public void setXServ(String value) {
        this.xServ = value;
    }

    public String getChCTe() {
        return chCTe;
    }

    public void setChCTe(String value) {
        this.chCTe = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

}
