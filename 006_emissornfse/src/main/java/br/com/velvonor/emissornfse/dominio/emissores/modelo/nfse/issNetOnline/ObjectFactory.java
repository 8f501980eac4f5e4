/*
 * Registers this provider's request types and complex types with JAXB; a context built for the
 * package looks this class up. Each create method returns a fresh, empty instance, and the methods
 * share no state between calls.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Fábrica dos objetos JAXB das requisições ao ISS Net.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB creates the registry reflectively, which needs this public no-argument constructor.
	 */
	public ObjectFactory() {
	}

	/**
	 * Returns a type from the parent model package rather than from this one, so it is the one
	 * request type here that is declared outside this package.
	 */
	public RecepcionarLoteRpsEnvio createRecepcionarLoteRpsEnvio() {
		return new RecepcionarLoteRpsEnvio();
	}

	public EnviarLoteRpsEnvio createEnviarLoteRpsEnvio() {
		return new EnviarLoteRpsEnvio();
	}

	public ConsultarSituacaoLoteRpsEnvio createConsultarSituacaoLoteRpsEnvio() {
		return new ConsultarSituacaoLoteRpsEnvio();
	}

	public ConsultarLoteRpsEnvio createConsultarLoteRpsEnvio() {
		return new ConsultarLoteRpsEnvio();
	}

	public ConsultarNfseRpsEnvio createConsultarNfseRpsEnvio() {
		return new ConsultarNfseRpsEnvio();
	}

	public ConsultarNfseEnvio createConsultarNfseEnvio() {
		return new ConsultarNfseEnvio();
	}

	public ConsultarUrlVisualizacaoNfseEnvio createConsultarUrlVisualizacaoNfseEnvio() {
		return new ConsultarUrlVisualizacaoNfseEnvio();
	}

	public CancelarNfseEnvio createCancelarNfseEnvio() {
		return new CancelarNfseEnvio();
	}

	public TcPedidoCancelamento createTcPedidoCancelamento() {
		return new TcPedidoCancelamento();
	}

	public TcInfPedidoCancelamento createTcInfPedidoCancelamento() {
		return new TcInfPedidoCancelamento();
	}

	public TcIdentificacaoNfse createTcIdentificacaoNfse() {
		return new TcIdentificacaoNfse();
	}

	public TcLoteRps createTcLoteRps() {
		return new TcLoteRps();
	}

	/**
	 * ListaRps is a static nested class of TcLoteRps, so it gets its own factory method and is
	 * created independently of any TcLoteRps instance.
	 */
	public TcLoteRps.ListaRps createTcLoteRpsListaRps() {
		return new TcLoteRps.ListaRps();
	}

	public TcRps createTcRps() {
		return new TcRps();
	}

	public TcInfRps createTcInfRps() {
		return new TcInfRps();
	}

	public TcIdentificacaoRps createTcIdentificacaoRps() {
		return new TcIdentificacaoRps();
	}

	public TcIdentificacaoPrestador createTcIdentificacaoPrestador() {
		return new TcIdentificacaoPrestador();
	}

	public TcCpfCnpj createTcCpfCnpj() {
		return new TcCpfCnpj();
	}

	public TcDadosServico createTcDadosServico() {
		return new TcDadosServico();
	}

	public TcValores createTcValores() {
		return new TcValores();
	}

	public TcDadosTomador createTcDadosTomador() {
		return new TcDadosTomador();
	}

	public TcIdentificacaoTomador createTcIdentificacaoTomador() {
		return new TcIdentificacaoTomador();
	}

	public TcEndereco createTcEndereco() {
		return new TcEndereco();
	}
}
