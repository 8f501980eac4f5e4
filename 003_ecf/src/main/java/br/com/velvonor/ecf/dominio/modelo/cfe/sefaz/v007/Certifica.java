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
 *         &lt;element name="opt" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CRT" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CSR" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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
    "opt",
    "crt",
    "csr",
    "nSeg",
    "dhEnvio",
    "nserieSAT"
})
@XmlRootElement(name = "certifica")
public class Certifica {

    // Field names must match the propOrder entries exactly, since JAXB rejects a propOrder name
    // with no matching field; renaming a field means renaming it in propOrder too.
    @XmlElement(required = true)
    protected String tpAmb;
    // The Java field is cuf but the element is written as cUF; the name attribute keeps the XML
    // spelling when the field is renamed.
    @XmlElement(name = "cUF", required = true)
    protected String cuf;
    @XmlElement(required = true)
    protected String opt;
    // CRT and CSR carry no required flag, matching minOccurs="0", so a null value leaves the
    // element out of the output instead of writing an empty tag.
    @XmlElement(name = "CRT")
    protected String crt;
    @XmlElement(name = "CSR")
    protected String csr;
    // required = true only shapes the generated schema; a null here is still marshalled without
    // error by default, so callers must set every required field themselves.
    @XmlElement(required = true)
    protected String nSeg;
    @XmlElement(required = true)
    protected String dhEnvio;
    @XmlElement(required = true)
    protected String nserieSAT;
    // versao is an attribute of the certifica root, not a child element, so it is not listed in
    // propOrder.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    /**
     * Obtém o valor da propriedade tpAmb.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTpAmb() {
        // Getters and setters are plain pass-throughs; FIELD access means JAXB reads the fields
        // directly and bypasses these methods.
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
        // The accessor is named getCUF while the field is cuf; with FIELD access this mismatch
        // does not create a second XML property.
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
     * Obtém o valor da propriedade opt.
     *
     * @return possible object is {@link String }
     *
     */
    public String getOpt() {
        return opt;
    }

    /**
     * Define o valor da propriedade opt.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setOpt(String value) {
        this.opt = value;
    }

    /**
     * Obtém o valor da propriedade crt.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCRT() {
        // Returns null when the optional CRT element was absent from the parsed document.
        return crt;
    }

    /**
     * Define o valor da propriedade crt.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCRT(String value) {
        this.crt = value;
    }

    /**
     * Obtém o valor da propriedade csr.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCSR() {
        return csr;
    }

    /**
     * Define o valor da propriedade csr.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCSR(String value) {
        this.csr = value;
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
