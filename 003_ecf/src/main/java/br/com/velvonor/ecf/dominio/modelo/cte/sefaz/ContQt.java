package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de anonymous complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conte√∫do esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="nCont" type="{http://www.portalfiscal.inf.br/cte}TMinMax10Num_01_10"/&gt;
 *         &lt;element name="lacContQt" type="{http://www.portalfiscal.inf.br/cte}LacContQt_01_UNBOUNDED" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="dPrev" type="{http://www.portalfiscal.inf.br/cte}TData" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"nCont",
	"lacContQt",
	"dPrev"
})
public class ContQt {

    // Held as text, so leading zeros and the schema's digit-length rule are the caller's to keep.
    @XmlElement(required = true)
    protected String nCont;
    
    // Left null until first read, so an object with no seals writes no lacContQt elements at all.
    protected List<LacContQt> lacContQt;
    
    // Optional date kept as the raw schema text; null leaves the element out.
    protected String dPrev;

    /**
     * Obtem o valor da propriedade nCont.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNCont() {
        return nCont;
    }

    /**
     * Define o valor da propriedade nCont.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNCont(String value) {
        this.nCont = value;
    }

    /**
     * Gets the value of the lacContQt property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the lacContQt property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLacContQt().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LacContQt }
     * 
     * 
     * @return
     *     The value of the lacContQt property.
     */
    public List<LacContQt> getLacContQt() {
        // Lazy creation means that calling the getter, even just to read, turns a null list into
        // an empty one; the XML output is the same either way.
        if (lacContQt == null) {
            lacContQt = new ArrayList<LacContQt>();
        }
        // Returns the live list, not a copy, so adding to it changes what is marshalled.
        return this.lacContQt;
    }

    /**
     * Obtem o valor da propriedade dPrev.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDPrev() {
        return dPrev;
    }

    /**
     * Define o valor da propriedade dPrev.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDPrev(String value) {
        this.dPrev = value;
    }

}
