package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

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
 *         &lt;element ref="{http://www.portalfiscal.inf.br/cte}ICMSComp"/&gt;
 *         &lt;element name="vTotTrib" type="{http://www.portalfiscal.inf.br/cte}TDec_0302Opc" minOccurs="0"/&gt;
 *         &lt;element name="infAdFisco" type="{http://www.portalfiscal.inf.br/cte}TInf2000" minOccurs="0"/&gt;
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
	"icmsComp",
	"vTotTrib",
	"infAdFisco"
})

public class ImpComp {

    // The Java name icmsComp differs from the XML name, so propOrder lists the field name while
    // the element is written as ICMSComp; renaming the field means updating propOrder too.
    @XmlElement(name = "ICMSComp", required = true)
    protected TImp icmsComp;
    // Optional: null omits vTotTrib. Kept as a String so the decimal text keeps its exact scale.
    protected String vTotTrib;
    // Optional free text; null omits the element, and length limits are not checked here.
    protected String infAdFisco;

    /**
     * Obtem o valor da propriedade icmsComp.
     * 
     * @return
     *     possible object is
     *     {@link TImp }
     *     
     */
    public TImp getICMSComp() {
        // Returns null until set; the schema requires it before the object can validate.
        return icmsComp;
    }

    /**
     * Define o valor da propriedade icmsComp.
     * 
     * @param value
     *     allowed object is
     *     {@link TImp }
     *     
     */
    public void setICMSComp(TImp value) {
        this.icmsComp = value;
    }

    /**
     * Obtem o valor da propriedade vTotTrib.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVTotTrib() {
        return vTotTrib;
    }

    /**
     * Define o valor da propriedade vTotTrib.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVTotTrib(String value) {
        this.vTotTrib = value;
    }

    /**
     * Obtem o valor da propriedade infAdFisco.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInfAdFisco() {
        return infAdFisco;
    }

    /**
     * Define o valor da propriedade infAdFisco.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInfAdFisco(String value) {
        this.infAdFisco = value;
    }

}
