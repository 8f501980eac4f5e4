package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element name="tipoInter" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="tipoLan" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lanIP" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lanMask" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lanGW" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lanDNS1" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lanDNS2" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="proxy" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="proxy_ip" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="proxy_porta" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="proxy_user" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="proxy_senha" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tipoInter",
    "tipoLan",
    "lanIP",
    "lanMask",
    "lanGW",
    "lanDNS1",
    "lanDNS2",
    "proxy",
    "proxy_ip",
    "proxy_porta",
    "proxy_user",
    "proxy_senha"
})
@XmlRootElement(name = "config")
public class ConfigInterfaceRede {

    // Every element of this type is marked required, so a complete document has all twelve tags
    // even when proxy use is off.
    @XmlElement(required = true)
    protected String tipoInter;
    @XmlElement(required = true)
    protected String tipoLan;
    @XmlElement(required = true)
    protected String lanIP;
    @XmlElement(required = true)
    protected String lanMask;
    @XmlElement(required = true)
    protected String lanGW;
    @XmlElement(required = true)
    protected String lanDNS1;
    @XmlElement(required = true)
    protected String lanDNS2;
    // The proxy fields follow lanDNS2 in the sequence; adding a field needs a matching propOrder
    // entry or JAXB fails when building the context.
    @XmlElement(required = true)
    protected String proxy;
    // Underscored field names such as proxy_ip are used verbatim as element names, since no name
    // override is given.
    @XmlElement(required = true)
    protected String proxy_ip;
    @XmlElement(required = true)
    protected String proxy_porta;
    @XmlElement(required = true)
    protected String proxy_user;
    // proxy_senha is held and marshalled as plain text, like every other string field here.
    @XmlElement(required = true)
    protected String proxy_senha;

    /**
     * Obtém o valor da propriedade tipoInter.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTipoInter() {
        // Getters return the raw string with no parsing; numeric-looking values such as lanIP or
        // proxy_porta stay strings and are not validated.
        return tipoInter;
    }

    /**
     * Define o valor da propriedade tipoInter.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTipoInter(String value) {
        this.tipoInter = value;
    }

    /**
     * Obtém o valor da propriedade tipoLan.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTipoLan() {
        return tipoLan;
    }

    /**
     * Define o valor da propriedade tipoLan.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTipoLan(String value) {
        this.tipoLan = value;
    }

    /**
     * Obtém o valor da propriedade proxy.
     *
     * @return possible object is {@link String }
     *
     */
    public String getProxy() {
        // The getter order differs from the propOrder order; only propOrder decides the element
        // order in the output.
        return proxy;
    }

    /**
     * Define o valor da propriedade proxy.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setProxy(String value) {
        this.proxy = value;
    }

    /**
     * Obtém o valor da propriedade lanIP.
     *
     * @return possible object is {@link String }
     *
     */
    public String getLanIP() {
        return lanIP;
    }

    /**
     * Define o valor da propriedade lanIP.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setLanIP(String value) {
        this.lanIP = value;
    }

    /**
     * Obtém o valor da propriedade lanMask.
     *
     * @return possible object is {@link String }
     *
     */
    public String getLanMask() {
        return lanMask;
    }

    /**
     * Define o valor da propriedade lanMask.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setLanMask(String value) {
        this.lanMask = value;
    }

    /**
     * Obtém o valor da propriedade lanGW.
     *
     * @return possible object is {@link String }
     *
     */
    public String getLanGW() {
        return lanGW;
    }

    /**
     * Define o valor da propriedade lanGW.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setLanGW(String value) {
        this.lanGW = value;
    }

    /**
     * Obtém o valor da propriedade lanDNS1.
     *
     * @return possible object is {@link String }
     *
     */
    public String getLanDNS1() {
        return lanDNS1;
    }

    /**
     * Define o valor da propriedade lanDNS1.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setLanDNS1(String value) {
        this.lanDNS1 = value;
    }

    /**
     * Obtém o valor da propriedade lanDNS2.
     *
     * @return possible object is {@link String }
     *
     */
    public String getLanDNS2() {
        return lanDNS2;
    }

    /**
     * Define o valor da propriedade lanDNS2.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setLanDNS2(String value) {
        this.lanDNS2 = value;
    }

    /**
     * Obtém o valor da propriedade proxy_ip.
     *
     * @return possible object is {@link String }
     *
     */
    public String getProxy_ip() {
        return proxy_ip;
    }

    /**
     * Define o valor da propriedade proxy_ip.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setProxy_ip(String value) {
        this.proxy_ip = value;
    }

    /**
     * Obtém o valor da propriedade proxy_porta.
     *
     * @return possible object is {@link String }
     *
     */
    public String getProxy_porta() {
        return proxy_porta;
    }

    /**
     * Define o valor da propriedade proxy_porta.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setProxy_porta(String value) {
        this.proxy_porta = value;
    }

    /**
     * Obtém o valor da propriedade proxy_user.
     *
     * @return possible object is {@link String }
     *
     */
    public String getProxy_user() {
        return proxy_user;
    }

    /**
     * Define o valor da propriedade proxy_user.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setProxy_user(String value) {
        this.proxy_user = value;
    }

    /**
     * Obtém o valor da propriedade proxy_senha.
     *
     * @return possible object is {@link String }
     *
     */
    public String getProxy_senha() {
        return proxy_senha;
    }

    /**
     * Define o valor da propriedade proxy_senha.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setProxy_senha(String value) {
        this.proxy_senha = value;
    }

}
