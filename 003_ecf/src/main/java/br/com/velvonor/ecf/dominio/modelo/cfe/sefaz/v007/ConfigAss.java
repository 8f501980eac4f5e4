package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de anonymous complex type.
 *
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro
 * desta classe.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="tpAmb" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="cUF" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CNPJvalue" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="signAC" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nSeg" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dhEnvio" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="nserieSAT" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *       &lt;attribute name="versao" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tpAmb",
    "cuf",
    "cnpJvalue",
    "signAC",
    "nSeg",
    "dhEnvio",
    "nserieSAT"
})
@XmlRootElement(name = "configAss")
public class ConfigAss {

    // The propOrder lists fields in the same order as the schema sequence; reordering fields in
    // the class does not change output order, but editing propOrder does.
    @XmlElement(required = true)
    protected String tpAmb;
    @XmlElement(name = "cUF", required = true)
    protected String cuf;
    // The field name cnpJvalue is what propOrder refers to, while CNPJvalue is the element name on
    // the wire; both must stay in step.
    @XmlElement(name = "CNPJvalue", required = true)
    protected String cnpJvalue;
    // signAC has no name override, so the element name is taken from the field name as is and is
    // case-sensitive.
    @XmlElement(required = true)
    protected String signAC;
    @XmlElement(required = true)
    protected String nSeg;
    @XmlElement(required = true)
    protected String dhEnvio;
    @XmlElement(required = true)
    protected String nserieSAT;
    // versao is a required attribute of configAss and is kept out of propOrder, which only orders
    // elements.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    /**
     * Obtém o valor da propriedade tpAmb.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTpAmb() {
        return tpAmb;
    }

    /**
     * Define o valor da propriedade tpAmb.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    /**
     * Obtém o valor da propriedade cuf.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCUF() {
        return cuf;
    }

    /**
     * Define o valor da propriedade cuf.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCUF(String value) {
        this.cuf = value;
    }

    /**
     * Obtém o valor da propriedade cnpJvalue.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCNPJvalue() {
        // getCNPJvalue maps to the cnpJvalue field; the method name has no effect on the XML under
        // FIELD access.
        return cnpJvalue;
    }

    /**
     * Define o valor da propriedade cnpJvalue.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCNPJvalue(String value) {
        this.cnpJvalue = value;
    }

    /**
     * Obtém o valor da propriedade signAC.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSignAC() {
        return signAC;
    }

    /**
     * Define o valor da propriedade signAC.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSignAC(String value) {
        this.signAC = value;
    }

    /**
     * Obtém o valor da propriedade nSeg.
     *
     * @return possible object is {@link String }
     *
     */
    public String getNSeg() {
        return nSeg;
    }

    /**
     * Define o valor da propriedade nSeg.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setNSeg(String value) {
        this.nSeg = value;
    }

    /**
     * Obtém o valor da propriedade dhEnvio.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDhEnvio() {
        return dhEnvio;
    }

    /**
     * Define o valor da propriedade dhEnvio.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDhEnvio(String value) {
        this.dhEnvio = value;
    }

    /**
     * Obtém o valor da propriedade nserieSAT.
     *
     * @return possible object is {@link String }
     *
     */
    public String getNserieSAT() {
        return nserieSAT;
    }

    /**
     * Define o valor da propriedade nserieSAT.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setNserieSAT(String value) {
        this.nserieSAT = value;
    }

    /**
     * Obtém o valor da propriedade versao.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersao() {
        return versao;
    }

    /**
     * Define o valor da propriedade versao.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVersao(String value) {
        this.versao = value;
    }

}
