/*
 * Models a CT-e batch submission under the root element enviCTe: an idLote element, then one CTe
 * element for each TCTe in the list, plus a required versao attribute. The schema type name is
 * given as TEnviCTe. conteudoXml is XmlTransient, so it is never written or read as XML and only
 * carries text the caller sets.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnviCTe", propOrder = {
	"idLote",
	"cTe"
})
@XmlRootElement(name = "enviCTe")
public class TEnviCTeBkp {

    @XmlElement(required = true)
    protected String idLote;
    
    @XmlElement(name = "CTe", required = true)
    protected List<TCTe> cTe;
    
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    /**
     * A representação XML do objeto. Este atributo não pertence ao layout original!
     */
    @SuppressWarnings("unused")
	@XmlTransient
	private String conteudoXml;
    
    public String getIdLote() {
        return idLote;
    }

    public void setIdLote(String value) {
        this.idLote = value;
    }

    // Creates the list on first call and returns that live list, which is why there is no setter.
    // Callers add TCTe items to it directly; an empty list produces no CTe elements.
    public List<TCTe> getCTe() {
        if (cTe == null) {
            cTe = new ArrayList<TCTe>();
        }
        return this.cTe;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    public String getConteudoXml() {
		return conteudoXml;
	}

	public void setConteudoXml(String conteudoXml) {
		this.conteudoXml = conteudoXml;
	}
}
