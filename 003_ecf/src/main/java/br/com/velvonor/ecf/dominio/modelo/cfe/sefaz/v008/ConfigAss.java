package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v008;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de anonymous complex type.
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

    // The root element is configAss. The child order in propOrder is tpAmb, cUF, CNPJvalue,
    // signAC, and then the three common trailing elements.
    @XmlElement(required = true)
    protected String tpAmb;
    @XmlElement(name = "cUF", required = true)
    protected String cuf;
    // The XML name "CNPJvalue" differs from the field cnpJvalue. propOrder must use the field
    // spelling.
    @XmlElement(name = "CNPJvalue", required = true)
    protected String cnpJvalue;
    // signAC travels as plain element text, and JAXB escapes it on output. A null value drops the
    // element.
    @XmlElement(required = true)
    protected String signAC;
    @XmlElement(required = true)
    protected String nSeg;
    @XmlElement(required = true)
    protected String dhEnvio;
    @XmlElement(required = true)
    protected String nserieSAT;
    // This is an attribute of configAss, written only when the field is non-null.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    /**
     * Obtém o valor da propriedade tpAmb.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTpAmb() {
        return tpAmb;
    }

    /**
     * Define o valor da propriedade tpAmb.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    /**
     * Obtém o valor da propriedade cuf.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCUF() {
        return cuf;
    }

    /**
     * Define o valor da propriedade cuf.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCUF(String value) {
        this.cuf = value;
    }

    /**
     * Obtém o valor da propriedade cnpJvalue.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCNPJvalue() {
        return cnpJvalue;
    }

    /**
     * Define o valor da propriedade cnpJvalue.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCNPJvalue(String value) {
        this.cnpJvalue = value;
    }

    /**
     * Obtém o valor da propriedade signAC.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignAC() {
        return signAC;
    }

    /**
     * Define o valor da propriedade signAC.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignAC(String value) {
        this.signAC = value;
    }

    /**
     * Obtém o valor da propriedade nSeg.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNSeg() {
        return nSeg;
    }

    /**
     * Define o valor da propriedade nSeg.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNSeg(String value) {
        this.nSeg = value;
    }

    /**
     * Obtém o valor da propriedade dhEnvio.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDhEnvio() {
        return dhEnvio;
    }

    /**
     * Define o valor da propriedade dhEnvio.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDhEnvio(String value) {
        this.dhEnvio = value;
    }

    /**
     * Obtém o valor da propriedade nserieSAT.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNserieSAT() {
        return nserieSAT;
    }

    /**
     * Define o valor da propriedade nserieSAT.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNserieSAT(String value) {
        this.nserieSAT = value;
    }

    /**
     * Obtém o valor da propriedade versao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersao() {
        return versao;
    }

    /**
     * Define o valor da propriedade versao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersao(String value) {
        this.versao = value;
    }

}
