/*
 * Maps network interface and proxy settings to and from a root XML element named "config" through
 * JAXB, with every value held as a String. Field-level access makes JAXB read and write the fields
 * directly, so the getters and setters serve only Java callers and add no conversion or checks.
 * Element order in the output comes from propOrder alone.
 */
package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v008;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Every field name listed in propOrder must match a mapped field, and every mapped field must be
 * listed. A new field left out of this list makes JAXB context creation fail.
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
    
    // required = true marks the element as mandatory in a schema derived from this class, but the
    // field still starts as null until it is set.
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
    
    @XmlElement(required = true)
    protected String proxy;
    
    // With no name given, the element name is the field name as written, so this field maps to an
    // element named proxy_ip.
    @XmlElement(required = true)
    protected String proxy_ip;
    
    @XmlElement(required = true)
    protected String proxy_porta;
    
    @XmlElement(required = true)
    protected String proxy_user;
    
    @XmlElement(required = true)
    protected String proxy_senha;

    // Each setter stores its argument unchanged, including null, and each getter returns the
    // stored reference.
    public String getTipoInter() {
        return tipoInter;
    }

    public void setTipoInter(String tipoInter) {
        this.tipoInter = tipoInter;
    }

    public String getTipoLan() {
        return tipoLan;
    }

    public void setTipoLan(String tipoLan) {
        this.tipoLan = tipoLan;
    }

    // The accessors appear in a different order from propOrder, but that has no effect on the XML,
    // whose element order is taken from propOrder only.
    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getLanIP() {
        return lanIP;
    }

    public void setLanIP(String lanIP) {
        this.lanIP = lanIP;
    }

    public String getLanMask() {
        return lanMask;
    }

    public void setLanMask(String lanMask) {
        this.lanMask = lanMask;
    }

    public String getLanGW() {
        return lanGW;
    }

    public void setLanGW(String lanGW) {
        this.lanGW = lanGW;
    }

    public String getLanDNS1() {
        return lanDNS1;
    }

    public void setLanDNS1(String lanDNS1) {
        this.lanDNS1 = lanDNS1;
    }

    public String getLanDNS2() {
        return lanDNS2;
    }

    public void setLanDNS2(String lanDNS2) {
        this.lanDNS2 = lanDNS2;
    }

    public String getProxy_ip() {
        return proxy_ip;
    }

    public void setProxy_ip(String proxy_ip) {
        this.proxy_ip = proxy_ip;
    }

    public String getProxy_porta() {
        return proxy_porta;
    }

    public void setProxy_porta(String proxy_porta) {
        this.proxy_porta = proxy_porta;
    }

    public String getProxy_user() {
        return proxy_user;
    }

    public void setProxy_user(String proxy_user) {
        this.proxy_user = proxy_user;
    }

    public String getProxy_senha() {
        return proxy_senha;
    }

    public void setProxy_senha(String proxy_senha) {
        this.proxy_senha = proxy_senha;
    }
    
}
