package br.com.velvonor.ecf.dominio.modelo.notaFiscal.notaFiscalServico;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Esta classe encapsula informações da NFSe Substituidora.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcInfSubstituicaoNfse", propOrder =
{ "nfseSubstituidora", })
public class TcInfSubstituicaoNfse
{

    // required = true only shapes the generated schema; a null value is still marshalled by simply
    // leaving the element out.
    @XmlElement(name = "NfseSubstituidora", required = true)
    protected BigInteger nfseSubstituidora;
    // Written as an XML attribute named "id". Attributes stay unqualified because the package sets
    // only the element form.
    @XmlAttribute
    protected String id;

    /**
     * Obtém o valor da propriedade nfseSubstituidora.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getNfseSubstituidora()
    {
        // BigInteger holds the number with any count of digits, so large NFSe numbers do not
        // overflow.
        return nfseSubstituidora;
    }

    /**
     * Define o valor da propriedade nfseSubstituidora.
     * 
     * @param value allowed object is {@link BigInteger }
     * 
     */
    public void setNfseSubstituidora(BigInteger value)
    {
        this.nfseSubstituidora = value;
    }

    /**
     * Obtém o valor da propriedade id.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Define o valor da propriedade id.
     */
    public void setId(String value)
    {
        this.id = value;
    }

}
