package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Classe Java de TConsStatServ complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="TConsStatServ">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="tpAmb" type="{http://www.portalfiscal.inf.br/cte}TAmb"/>
 *         &lt;element ref="{http://www.portalfiscal.inf.br/cte}cUF"/>
 *         &lt;element name="xServ">
 *           &lt;simpleType>
 *             &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *               &lt;enumeration value="STATUS"/>
 *             &lt;/restriction>
 *           &lt;/simpleType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="versao" use="required" type="{http://www.portalfiscal.inf.br/cte}TVerCTeStatusServico" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsStatServ", propOrder = { "tpAmb", "cUF", "xServ" })
@XmlRootElement(name = "consStatServCTe")
public class TConsStatServ {

  // propOrder fixes the output order as tpAmb, cUF, xServ, regardless of where each field is
  // declared here.
  @XmlElement(required = true)
  protected String tpAmb;
  // The schema allows only "STATUS" here, but the setter accepts any string unchecked.
  @XmlElement(required = true)
  protected String xServ;
  // versao is written as an attribute, not an element. CollapsedStringAdapter trims it and folds
  // inner whitespace runs on both read and write, so "  x   y " becomes "x y".
  @XmlAttribute(required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  protected String versao;

  // Declared last but emitted second because of propOrder. FIELD access maps the field name cUF to
  // the element, so the getcUF and setcUF names have no effect on the XML.
  @XmlElement(required = true)
  protected String cUF;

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
    // Stored as text. The schema type TAmb is not enforced here.
    this.tpAmb = value;
  }

  /**
   * Obtém o valor da propriedade cUF.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getcUF() {
    return cUF;
  }

  /**
   * Define o valor da propriedade cUF.
   * 
   * @param cUF allowed object is {@link String }
   * 
   */
  public void setcUF(String cUF) {
    this.cUF = cUF;
  }

  /**
   * Obtém o valor da propriedade xServ.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getXServ() {
    return xServ;
  }

  /**
   * Define o valor da propriedade xServ.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setXServ(String value) {
    this.xServ = value;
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
