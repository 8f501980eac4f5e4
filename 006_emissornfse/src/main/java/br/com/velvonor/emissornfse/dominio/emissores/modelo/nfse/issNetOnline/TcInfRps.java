package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * 
 * 
 * <p>
 * Classe Java de tcInfRps complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro
 * desta classe.
 * 
 * <pre>
 * &lt;complexType name="tcInfRps">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}IdentificacaoRps"/>
 *         &lt;element name="DataEmissao" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="NaturezaOperacao" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd}TsNaturezaOperacao"/>
 *         &lt;element name="RegimeEspecialTributacao" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd}TsRegimeEspecialTributacao" minOccurs="0"/>
 *         &lt;element name="OptanteSimplesNacional" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd}TsSimNao"/>
 *         &lt;element name="IncentivadorCultural" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd}TsSimNao"/>
 *         &lt;element name="Status" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd}TsStatusRps"/>
 *         &lt;element name="RpsSubstituido" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TcIdentificacaoRps" minOccurs="0"/>
 *         &lt;element name="Servico" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TcDadosServico"/>
 *         &lt;element name="Prestador" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TcIdentificacaoPrestador"/>
 *         &lt;element name="Tomador" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TcDadosTomador"/>
 *         &lt;element name="IntermediarioServico" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TcIdentificacaoIntermediarioServico" minOccurs="0"/>
 *         &lt;element name="ContrucaoCivil" type="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd}TcDadosConstrucaoCivil" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute ref="{http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_simples.xsd}id"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcInfRps", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = {

})
public class TcInfRps {

	// None of these elements gives a namespace, so all of them take the package default from
	// package-info.
	@XmlElement(name = "IdentificacaoRps", required = true)
	protected TcIdentificacaoRps identificacaoRps;
	@XmlElement(name = "DataEmissao", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dataEmissao;
	// Schema codes are held as primitive bytes; unset values go out as 0 and are always written,
	// while absent values read back as 0.
	@XmlElement(name = "NaturezaOperacao")
	protected byte naturezaOperacao;
	// Byte wrapper because the element is optional; null leaves it out.
	@XmlElement(name = "RegimeEspecialTributacao")
	protected Byte regimeEspecialTributacao;
	// OptanteSimplesNacional and IncentivadorCultural are TsSimNao codes kept as raw bytes;
	// nothing here limits which values may be set.
	@XmlElement(name = "OptanteSimplesNacional")
	protected byte optanteSimplesNacional;
	@XmlElement(name = "IncentivadorCultural")
	protected byte incentivadorCultural;
	// The status value is written exactly as stored, with no check against TsStatusRps.
	@XmlElement(name = "Status")
	protected byte status;
	// Optional; only set when this RPS replaces another.
	@XmlElement(name = "RpsSubstituido")
	protected TcIdentificacaoRps rpsSubstituido;
	@XmlElement(name = "Servico", required = true)
	protected TcDadosServico servico;
	@XmlElement(name = "Prestador", required = true)
	protected TcIdentificacaoPrestador prestador;
	@XmlElement(name = "Tomador", required = true)
	protected TcDadosTomador tomador;
	@XmlElement(name = "IntermediarioServico")
	protected TcIdentificacaoIntermediarioServico intermediarioServico;
	// The field and element name ContrucaoCivil follow the schema's spelling; renaming it would
	// change the XML tag.
	@XmlElement(name = "ContrucaoCivil")
	protected TcDadosConstrucaoCivil contrucaoCivil;
	// Unqualified id attribute, unlike the tipos_simples-qualified one in TcInfPedidoCancelamento.
	@XmlAttribute(name = "id")
	protected String id;

	/**
	 * Obtém o valor da propriedade identificacaoRps.
	 * 
	 * @return possible object is {@link TcIdentificacaoRps }
	 * 
	 */
	public TcIdentificacaoRps getIdentificacaoRps() {
		return identificacaoRps;
	}

	/**
	 * Define o valor da propriedade identificacaoRps.
	 * 
	 * @param value
	 *            allowed object is {@link TcIdentificacaoRps }
	 * 
	 */
	public void setIdentificacaoRps(TcIdentificacaoRps value) {
		this.identificacaoRps = value;
	}

	/**
	 * Obtém o valor da propriedade dataEmissao.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getDataEmissao() {
		return dataEmissao;
	}

	/**
	 * Define o valor da propriedade dataEmissao.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setDataEmissao(XMLGregorianCalendar value) {
		this.dataEmissao = value;
	}

	/**
	 * Obtém o valor da propriedade naturezaOperacao.
	 * 
	 */
	public byte getNaturezaOperacao() {
		// Returns 0 when NaturezaOperacao was absent or never set.
		return naturezaOperacao;
	}

	/**
	 * Define o valor da propriedade naturezaOperacao.
	 * 
	 */
	public void setNaturezaOperacao(byte value) {
		this.naturezaOperacao = value;
	}

	/**
	 * Obtém o valor da propriedade regimeEspecialTributacao.
	 * 
	 * @return possible object is {@link Byte }
	 * 
	 */
	public Byte getRegimeEspecialTributacao() {
		// Null means the optional regime was not informed.
		return regimeEspecialTributacao;
	}

	/**
	 * Define o valor da propriedade regimeEspecialTributacao.
	 * 
	 * @param value
	 *            allowed object is {@link Byte }
	 * 
	 */
	public void setRegimeEspecialTributacao(Byte value) {
		this.regimeEspecialTributacao = value;
	}

	/**
	 * Obtém o valor da propriedade optanteSimplesNacional.
	 * 
	 */
	public byte getOptanteSimplesNacional() {
		return optanteSimplesNacional;
	}

	/**
	 * Define o valor da propriedade optanteSimplesNacional.
	 * 
	 */
	public void setOptanteSimplesNacional(byte value) {
		this.optanteSimplesNacional = value;
	}

	/**
	 * Obtém o valor da propriedade incentivadorCultural.
	 * 
	 */
	public byte getIncentivadorCultural() {
		return incentivadorCultural;
	}

	/**
	 * Define o valor da propriedade incentivadorCultural.
	 * 
	 */
	public void setIncentivadorCultural(byte value) {
		this.incentivadorCultural = value;
	}

	/**
	 * Obtém o valor da propriedade status.
	 * 
	 */
	public byte getStatus() {
		// A byte can never be null, so the getter cannot tell an absent Status from an explicit 0.
		return status;
	}

	/**
	 * Define o valor da propriedade status.
	 * 
	 */
	public void setStatus(byte value) {
		this.status = value;
	}

	/**
	 * Obtém o valor da propriedade rpsSubstituido.
	 * 
	 * @return possible object is {@link TcIdentificacaoRps }
	 * 
	 */
	public TcIdentificacaoRps getRpsSubstituido() {
		// Null when this RPS does not replace another one.
		return rpsSubstituido;
	}

	/**
	 * Define o valor da propriedade rpsSubstituido.
	 * 
	 * @param value
	 *            allowed object is {@link TcIdentificacaoRps }
	 * 
	 */
	public void setRpsSubstituido(TcIdentificacaoRps value) {
		this.rpsSubstituido = value;
	}

	/**
	 * Obtém o valor da propriedade servico.
	 * 
	 * @return possible object is {@link TcDadosServico }
	 * 
	 */
	public TcDadosServico getServico() {
		return servico;
	}

	/**
	 * Define o valor da propriedade servico.
	 * 
	 * @param value
	 *            allowed object is {@link TcDadosServico }
	 * 
	 */
	public void setServico(TcDadosServico value) {
		this.servico = value;
	}

	/**
	 * Obtém o valor da propriedade prestador.
	 * 
	 * @return possible object is {@link TcIdentificacaoPrestador }
	 * 
	 */
	public TcIdentificacaoPrestador getPrestador() {
		return prestador;
	}

	/**
	 * Define o valor da propriedade prestador.
	 * 
	 * @param value
	 *            allowed object is {@link TcIdentificacaoPrestador }
	 * 
	 */
	public void setPrestador(TcIdentificacaoPrestador value) {
		this.prestador = value;
	}

	/**
	 * Obtém o valor da propriedade tomador.
	 * 
	 * @return possible object is {@link TcDadosTomador }
	 * 
	 */
	public TcDadosTomador getTomador() {
		return tomador;
	}

	/**
	 * Define o valor da propriedade tomador.
	 * 
	 * @param value
	 *            allowed object is {@link TcDadosTomador }
	 * 
	 */
	public void setTomador(TcDadosTomador value) {
		this.tomador = value;
	}

	/**
	 * Obtém o valor da propriedade intermediarioServico.
	 * 
	 * @return possible object is {@link TcIdentificacaoIntermediarioServico }
	 * 
	 */
	public TcIdentificacaoIntermediarioServico getIntermediarioServico() {
		return intermediarioServico;
	}

	/**
	 * Define o valor da propriedade intermediarioServico.
	 * 
	 * @param value
	 *            allowed object is {@link TcIdentificacaoIntermediarioServico }
	 * 
	 */
	public void setIntermediarioServico(
			TcIdentificacaoIntermediarioServico value) {
		this.intermediarioServico = value;
	}

	/**
	 * Obtém o valor da propriedade contrucaoCivil.
	 * 
	 * @return possible object is {@link TcDadosConstrucaoCivil }
	 * 
	 */
	public TcDadosConstrucaoCivil getContrucaoCivil() {
		return contrucaoCivil;
	}

	/**
	 * Define o valor da propriedade contrucaoCivil.
	 * 
	 * @param value
	 *            allowed object is {@link TcDadosConstrucaoCivil }
	 * 
	 */
	public void setContrucaoCivil(TcDadosConstrucaoCivil value) {
		this.contrucaoCivil = value;
	}

	/**
	 * Obtém o valor da propriedade id.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Define o valor da propriedade id.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

}
