/*
 * Pairs an event, eventoCTe (a TEvento), with the response to it, retEventoCTe (a TRetEvento),
 * under the root element procEventoCTe. The two are written in that order, plus a required versao
 * attribute. conteudoXml is excluded from binding by XmlTransient and only holds text the caller
 * sets. ObjectFactory.createTProcEvento returns an empty instance.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = {
    "eventoCTe",
    "retEventoCTe"
})
@XmlRootElement(name = "procEventoCTe")
public class TProcEvento {

    @XmlElement(required = true)
    protected TEvento eventoCTe;
    
    @XmlElement(required = true)
    protected TRetEvento retEventoCTe;
    
    @XmlAttribute(required = true)
    protected String versao;
    
    /**
     * A representação XML do objeto. Este atributo não pertence ao layout original!
     */
    @SuppressWarnings("unused")
	@XmlTransient
	private String conteudoXml;

    public TEvento getEventoCTe() {
        return eventoCTe;
    }

    public void setEventoCTe(TEvento value) {
        this.eventoCTe = value;
    }

    public TRetEvento getRetEventoCTe() {
        return retEventoCTe;
    }

    public void setRetEventoCTe(TRetEvento value) {
        this.retEventoCTe = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
    
	// Returns only what setConteudoXml stored. Marshalling or unmarshalling never fills this
	// value, so it stays null unless the caller sets it.
	public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}
}
