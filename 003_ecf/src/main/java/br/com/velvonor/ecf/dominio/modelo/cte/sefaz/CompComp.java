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
 *         &lt;element name="xNome" type="{http://www.portalfiscal.inf.br/cte}xNome"/&gt;
 *         &lt;element name="vComp" type="{http://www.portalfiscal.inf.br/cte}TDec_0302"/&gt;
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
	"xNome",
	"vComp"
})
public class CompComp {

    // Required by the schema, but JAXB does not validate on its own: a null xNome is simply left
    // out when marshalling unless a schema is set on the marshaller.
    @XmlElement(required = true)
    protected String xNome;
    
    // Kept as a String rather than a BigDecimal so the decimal text, for example "150.00", is
    // written exactly as given; the caller must format it to the schema's decimal pattern.
    @XmlElement(required = true)
    protected String vComp;

    /**
     * Obtem o valor da propriedade xNome.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getXNome() {
        // Returns null until the field is set or unmarshalled.
        return xNome;
    }

    /**
     * Define o valor da propriedade xNome.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setXNome(String value) {
        this.xNome = value;
    }

    /**
     * Obtem o valor da propriedade vComp.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVComp() {
        return vComp;
    }

    /**
     * Define o valor da propriedade vComp.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVComp(String value) {
        this.vComp = value;
    }

}
