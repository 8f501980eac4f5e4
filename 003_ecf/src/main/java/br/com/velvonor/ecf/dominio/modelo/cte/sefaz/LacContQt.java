/*
 * Holds one seal number, nLacre, as its only required child element, stored as an unchecked
 * string; ContQt keeps a list of these, each written as a lacContQt element.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"nLacre"
})
public class LacContQt {

    @XmlElement(required = true)
    protected String nLacre;

    public String getNLacre() {
        return nLacre;
    }

    public void setNLacre(String value) {
        this.nLacre = value;
    }

}
