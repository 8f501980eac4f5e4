/*
 * Converts the application's lot, RPS, query and cancellation models into the provider's JAXB
 * request objects, one public getter per request type. Each getter creates its top-level object
 * through the shared ObjectFactory and fills it with private helpers. The lot path runs getLote,
 * then getListaRps, which for every RPS calls getIdentificacaoRps, getPrestador, getListaServico
 * and getTomador (which uses getEndereco and getIdentificacaoTomador). The NFSeConfig given to the
 * constructor is read throughout: it decides homologation substitutions, the Simples Nacional
 * flag, the municipal taxation code and the CNAE. getRecepcionarLoteRpsEnvio wraps the send-lot
 * request built by getEnviarLoteRpsEnvio.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores;

import br.com.velvonor.emissornfse.dominio.emissores.WebServiceManager;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConstrutor;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.CancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarNfseRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarSituacaoLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ConsultarUrlVisualizacaoNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.EnviarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.ObjectFactory;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcCpfCnpj;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcDadosServico;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcDadosTomador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcEndereco;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcIdentificacaoNfse;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcIdentificacaoPrestador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcIdentificacaoRps;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcIdentificacaoTomador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcInfPedidoCancelamento;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcInfRps;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcLoteRps;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcPedidoCancelamento;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcRps;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline.TcValores;
import br.com.velvonor.emissornfse.shared.IEndereco;
import br.com.velvonor.emissornfse.shared.IEntidade;
import br.com.velvonor.emissornfse.shared.IItemNotaServico;
import br.com.velvonor.emissornfse.shared.ILote;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class IssNetConstrutorJaxb extends ConstrutorJaxbAbstract implements IConstrutor {
	
	private static Logger logger = Logger.getLogger(IssNetConstrutorJaxb.class);
	
	/**
	 * Every JAXB node is made through this one factory, except two: the TcCpfCnpj in getLote and
	 * the PeriodoEmissao in getPeriodoEmissao, which are created with new.
	 */
	private ObjectFactory objFactory = new ObjectFactory();

	/**
	 * Versão de layout deste provedor NFSe
	 */
	public static final String VERSAO_NFSE = "1";	
	
	/**
	 * Every builder reads this config without a null check, including through getAmbiente(), so it
	 * must be non-null, with a non-null environment.
	 */
	private WebServiceManager.NFSeConfig configServicoNFSe;

	/**
	 * The config is stored as given and not validated; a missing config only shows up as a
	 * NullPointerException when a builder first reads it.
	 */
	public IssNetConstrutorJaxb(WebServiceManager.NFSeConfig configServicoNFSe) {
		super();
		this.configServicoNFSe = configServicoNFSe;
	}
	

	
	@Override
	public RecepcionarLoteRpsEnvio getRecepcionarLoteRpsEnvio(ILote loteNfse) {
		
		logger.info("Convertendo o objeto ILote para o objeto RecepcionarLoteRpsEnvio do JAXB...");		
		
		RecepcionarLoteRpsEnvio recepcionarLoteRpsEnvio = objFactory.createRecepcionarLoteRpsEnvio();
		
		// T of getEnviarLoteRpsEnvio is inferred from the parameter type of setXml. The unchecked
		// cast inside that method is erased, so the check against that type happens at this call.
		recepcionarLoteRpsEnvio.setXml(this.getEnviarLoteRpsEnvio(loteNfse));
		
		logger.info("Modelo RecepcionarLoteRpsEnvio construído...");
		
		return recepcionarLoteRpsEnvio;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getEnviarLoteRpsEnvio(ILote loteNfse) {
		
		logger.info("Convertendo o objeto ILote para o objeto EnviarLoteRpsEnvio do JAXB...");
		
		EnviarLoteRpsEnvio createEnviarLoteRpsEnvio = objFactory.createEnviarLoteRpsEnvio();
		// The whole payload (prestador, RPS list, lot number and count) lives in the TcLoteRps
		// that getLote builds.
		createEnviarLoteRpsEnvio.setLoteRps(this.getLote(loteNfse));
		
		logger.info("Modelo EnviarLoteRpsEnvio construído...");
		
		// The cast is unchecked because T is chosen by the caller; a caller that expects a type
		// other than EnviarLoteRpsEnvio fails with ClassCastException at its own assignment, not
		// here.
		return (T) createEnviarLoteRpsEnvio;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getConsultarSituacaoLoteRpsEnvio(ConsultaLoteRpsModel consultaLoteRps) {
		
		logger.info("Convertendo o objeto ConsultaLoteRpsModel para o objeto ConsultarSituacaoLoteRpsEnvio do JAXB...");
		
		ConsultarSituacaoLoteRpsEnvio createConsultarSituacaoLoteRpsEnvio = objFactory.createConsultarSituacaoLoteRpsEnvio();
		// getIdentificacaoPrestador builds the same structure as getPrestador, a normalized
		// CPF/CNPJ plus the municipal registration, only without the log line.
		createConsultarSituacaoLoteRpsEnvio.setPrestador(this.getIdentificacaoPrestador(consultaLoteRps.getPrestador()));
		// The protocol number is copied unchanged from the model.
		createConsultarSituacaoLoteRpsEnvio.setProtocolo(consultaLoteRps.getNumeroProtocolo());
		
		logger.info("Modelo EsConsultarSituacaoLoteRpsEnvio construído...");
		
		return (T) createConsultarSituacaoLoteRpsEnvio;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getConsultarNfsePorRpsEnvio(ConsultaNfseRpsEnvioModel consultaNfseRpsEnvioModel) {
		
		logger.info("Convertendo o objeto ConsultaNfseRpsEnvioModel para o objeto ConsultarNfseRpsEnvio do JAXB...");		
		
		ConsultarNfseRpsEnvio createEsConsultarNfsePorRpsEnvio = objFactory.createConsultarNfseRpsEnvio();
		// The RPS identification reuses getIdentificacaoRps, so the RPS type is sent as the fixed
		// value 2, as in a lot submission.
		createEsConsultarNfsePorRpsEnvio.setIdentificacaoRps(this.getIdentificacaoRps(consultaNfseRpsEnvioModel.getRps()));
		createEsConsultarNfsePorRpsEnvio.setPrestador(this.getPrestador(consultaNfseRpsEnvioModel.getPrestador()));
		
		logger.info("Modelo ConsultarNfseRpsEnvio construído...");
		
		return (T) createEsConsultarNfsePorRpsEnvio;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getConsultarLoteRpsEnvio(ConsultaLoteRpsModel consultaLoteRps) {
		
		logger.info("Convertendo o objeto ConsultaLoteRpsModel para o objeto ConsultarLoteRpsEnvio do JAXB...");
		
		ConsultarLoteRpsEnvio createEsConsultarLoteRpsEnvio = objFactory.createConsultarLoteRpsEnvio();
		// Only the protocol and the prestador identify the lot; the lot number is not sent in this
		// query.
		createEsConsultarLoteRpsEnvio.setProtocolo(consultaLoteRps.getNumeroProtocolo());
		createEsConsultarLoteRpsEnvio.setPrestador(this.getPrestador(consultaLoteRps.getPrestador()));
		
		logger.info("Modelo ConsultarLoteRpsEnvio construído...");
		
		return (T) createEsConsultarLoteRpsEnvio;
		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getConsultarNfse(ConsultaNfseModel consultaNfseModel) {
		
		logger.info("Convertendo o objeto ConsultaLoteRpsModel para o objeto ConsultarUrlVisualizacaoNfseEnvio do JAXB...");
		
		ConsultarNfseEnvio createConsultarNfseEnvio = objFactory.createConsultarNfseEnvio();
		createConsultarNfseEnvio.setPrestador(this.getPrestador(consultaNfseModel.getPrestador()));
		// The period is built from the model's start and end dates, each converted by
		// formatarDataUTC. No check is made that the start date comes before the end date.
		createConsultarNfseEnvio.setPeriodoEmissao(getPeriodoEmissao(consultaNfseModel));
		
		logger.info("Modelo ConsultarNfseEnvio construído...");
		
		return (T) createConsultarNfseEnvio;
		
	}

	private ConsultarNfseEnvio.PeriodoEmissao getPeriodoEmissao(ConsultaNfseModel consultaNfseModel) {
		
		ConsultarNfseEnvio.PeriodoEmissao periodoEmissao = new ConsultarNfseEnvio.PeriodoEmissao();
		
		periodoEmissao.setDataInicial(formatarDataUTC(consultaNfseModel.getDataInicial()));
		periodoEmissao.setDataFinal(formatarDataUTC(consultaNfseModel.getDataFinal()));
		
		return periodoEmissao;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getConsultarUrlVisualizacaoNfse(IRps rps) {
		
		logger.info("Convertendo o objeto ConsultaLoteRpsModel para o objeto ConsultarUrlVisualizacaoNfseEnvio do JAXB...");
		
		ConsultarUrlVisualizacaoNfseEnvio createConsultarUrlVisualizacaoNfseEnvio = objFactory.createConsultarUrlVisualizacaoNfseEnvio();
		// In homologation the fixed code "3" is sent instead of the configured municipal taxation
		// code.
		createConsultarUrlVisualizacaoNfseEnvio.setCodigoTributacaoMunicipio(configServicoNFSe.getAmbiente().equals(AmbienteNFSeEnum.HOMOLOGACAO) ? "3" : configServicoNFSe.getCodigoTributacaoMunicipio());
		// The NFS-e number is turned into a string before formatarBigInteger, so a null number
		// fails with NullPointerException here.
		createConsultarUrlVisualizacaoNfseEnvio.setNumero(formatarBigInteger(rps.getNumeroNfse().toString()));
		createConsultarUrlVisualizacaoNfseEnvio.setPrestador(this.getPrestador(rps.getPrestador()));					
		
		logger.info("Modelo ConsultarUrlVisualizacaoNfseEnvio construído...");
		
		return (T) createConsultarUrlVisualizacaoNfseEnvio;
	}
	
	private TcIdentificacaoPrestador getIdentificacaoPrestador(IEntidade prestador) {
		
		TcIdentificacaoPrestador createTcIdentificacaoPrestador = objFactory.createTcIdentificacaoPrestador();
		TcCpfCnpj cnpjCpf = objFactory.createTcCpfCnpj();
		cnpjCpf.setCpfOrCnpj(normalizarString(prestador.getCpfCnpj()));
		createTcIdentificacaoPrestador.setCpfCnpj(cnpjCpf);
		createTcIdentificacaoPrestador.setInscricaoMunicipal(normalizarString(prestador.getInscricaoMunicipal()));
		
		return createTcIdentificacaoPrestador;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getCancelarNfseEanvio(CancelarNfseEnvioModel cancelarNfseEnvioModel) {
		
		logger.info("Convertendo o objeto CancelarNfseEnvioModel para o objeto CancelarNfseEnvio do JAXB...");
		
		CancelarNfseEnvio createCancelarNfseEnvio = objFactory.createCancelarNfseEnvio();
		createCancelarNfseEnvio.setPedido(this.getPedidoCancelamento(cancelarNfseEnvioModel));
		
		logger.info("Modelo CancelarNfseEnvio construído...");
		
		return (T) createCancelarNfseEnvio;
	}

	private TcPedidoCancelamento getPedidoCancelamento(CancelarNfseEnvioModel cancelarNfseEnvioModel) {
		TcPedidoCancelamento createTcPedidoCancelamento = objFactory.createTcPedidoCancelamento();
		createTcPedidoCancelamento.setInfPedidoCancelamento(this.getInfPedidoCancelamento(cancelarNfseEnvioModel));
		return createTcPedidoCancelamento;
	}

	/**
	 * Builds the innermost cancellation node. CancelarNfseEnvio, then TcPedidoCancelamento, then
	 * this node, wrap one another in that order.
	 */
	private TcInfPedidoCancelamento getInfPedidoCancelamento(CancelarNfseEnvioModel cancelarNfseEnvioModel) {
		TcInfPedidoCancelamento createTcInfPedidoCancelamento = objFactory.createTcInfPedidoCancelamento();
		// The cancellation code is the fixed "5" for every request; the model does not supply it.
		createTcInfPedidoCancelamento.setCodigoCancelamento("5");
		createTcInfPedidoCancelamento.setIdentificacaoNfse(getIdentificacaoNfse(cancelarNfseEnvioModel));
		return createTcInfPedidoCancelamento;
	}

	private TcIdentificacaoNfse getIdentificacaoNfse(CancelarNfseEnvioModel cancelarNfseEnvioModel) {
		TcIdentificacaoNfse createTcIdentificacaoNfse = objFactory.createTcIdentificacaoNfse();
		// The CNPJ and, two lines below, the municipal registration are taken as stored and not
		// passed through normalizarString, unlike the prestador fields elsewhere.
		createTcIdentificacaoNfse.setCnpj(cancelarNfseEnvioModel.getPrestador().getCpfCnpj());
		// Homologation sends 999. Otherwise the prestador municipality id goes through its string
		// form to Integer, so an id outside int range throws NumberFormatException.
		createTcIdentificacaoNfse.setCodigoMunicipio(Integer.valueOf(this.configServicoNFSe.getAmbiente().equals(AmbienteNFSeEnum.HOMOLOGACAO) ? "999" : cancelarNfseEnvioModel.getPrestador().getMunicipio().getId().toString()));
		createTcIdentificacaoNfse.setInscricaoMunicipal(cancelarNfseEnvioModel.getPrestador().getInscricaoMunicipal());
		// The number passes through Integer before becoming BigInteger, so an NFS-e number above
		// 2147483647 throws NumberFormatException even though the field itself is a BigInteger.
		createTcIdentificacaoNfse.setNumero(BigInteger.valueOf(Integer.valueOf(cancelarNfseEnvioModel.getNumeroNfse().toString())));
		return createTcIdentificacaoNfse;
	}

	private TcLoteRps getLote(ILote loteNfse) {
		
		logger.info("Convertendo o objeto Lote para o objeto Lote do JAXB...");
		
		TcLoteRps loteRps = objFactory.createTcLoteRps();
		TcCpfCnpj tcCpfCnpj = new TcCpfCnpj();
		tcCpfCnpj.setCpfOrCnpj(normalizarString(loteNfse.getPrestador().getCpfCnpj()));
		loteRps.setCpfCnpj(tcCpfCnpj);
		// The lot's municipal registration is sent as stored, without normalizarString.
		loteRps.setInscricaoMunicipal(loteNfse.getPrestador().getInscricaoMunicipal());
		// The RPS list comes from the lot's getNotaFiscalServico(); each element becomes one
		// TcRps.
		loteRps.setListaRps(this.getListaRps(loteNfse.getNotaFiscalServico()));
		loteRps.setNumeroLote(formatarBigInteger(loteNfse.getNumeroLote().toString()));
		// The count is read from the lot and not taken from the list size. A lot holding 3 RPS but
		// reporting 2 is sent with 2, and intValue() truncates values beyond int range.
		loteRps.setQuantidadeRps(formatarBigInteger(loteNfse.getQuantidadeRps().toString()).intValue());
		
		return loteRps;
	}

	private TcIdentificacaoPrestador getPrestador(IEntidade prestador) {

		logger.info("Convertendo o objeto IEntidade para o objeto TcPrestador do JAXB...");

		TcIdentificacaoPrestador tcIdentificacaoPrestador = objFactory.createTcIdentificacaoPrestador();
		TcCpfCnpj cnpjCpf = objFactory.createTcCpfCnpj();
		cnpjCpf.setCpfOrCnpj(normalizarString(prestador.getCpfCnpj()));
		tcIdentificacaoPrestador.setCpfCnpj(cnpjCpf);
		tcIdentificacaoPrestador.setInscricaoMunicipal(normalizarString(prestador.getInscricaoMunicipal()));
		
		return tcIdentificacaoPrestador;
	}

	/**
	 * An empty list produces an empty ListaRps; a null list throws NullPointerException at the for
	 * loop.
	 */
	private TcLoteRps.ListaRps getListaRps(List<? extends IRps> nfse) {

		TcLoteRps.ListaRps listaRps = objFactory.createTcLoteRpsListaRps();
		
		logger.info("Convertendo o objeto IRps para o objeto ListaRps do JAXB...");

		for (IRps rps : nfse) {

			TcRps tcRps = objFactory.createTcRps();			
			TcInfRps tcInfRps = objFactory.createTcInfRps();

			tcInfRps.setDataEmissao(formatarDataUTC(rps.getDataEmissaoRps()));
			tcInfRps.setIdentificacaoRps(this.getIdentificacaoRps(rps));
			// The cultural incentive flag is always 2 for every RPS.
			tcInfRps.setIncentivadorCultural(new Byte("2"));
			// The nature of the operation is the tributação type's ISS_NET code. new Byte parses
			// it, so a code that is not numeric or lies outside -128..127 throws
			// NumberFormatException.
			tcInfRps.setNaturezaOperacao(new Byte(rps.getTipoTributacao().getCodigo(ProvedorNFSeEnum.ISS_NET)));
			// The Simples Nacional flag comes from the config (1 when optante, 2 otherwise), so
			// every RPS in the lot gets the same value.
			tcInfRps.setOptanteSimplesNacional(new Byte(configServicoNFSe.isSimplesNacional() ? "1":"2"));
			tcInfRps.setPrestador(this.getPrestador(rps.getPrestador()));
			tcInfRps.setServico(this.getListaServico(rps));
			// The status is NORMAL for every RPS, whatever its current state.
			tcInfRps.setStatus(new Byte(StatusNFSeRpsEnum.NORMAL.getCodigo()));
			// The RPS-specific address is passed so that getEndereco can prefer it over the
			// tomador's registered address. A null tomador leaves the tomador node null.
			tcInfRps.setTomador(this.getTomador(rps.getTomador(), rps.getEnderecoTomador()));

			tcRps.setInfRps(tcInfRps);
			listaRps.getRps().add(tcRps);
		}

		return listaRps;
	}

	private TcIdentificacaoRps getIdentificacaoRps(IRps rps) {

		TcIdentificacaoRps identificacaoRps = objFactory.createTcIdentificacaoRps();

		logger.info("Convertendo o objeto IRps para o objeto TcIdentificacaoRps do JAXB...");

		identificacaoRps.setNumero(formatarBigInteger(rps.getNumeroRps().toString()));
		identificacaoRps.setSerie(rps.getSerieRps());
		// The RPS type is sent as the fixed value 2 in every request.
		identificacaoRps.setTipo(new Byte("2"));

		return identificacaoRps;
	}

	private TcDadosTomador getTomador(IEntidade tomador, IEndereco iEndereco) {

		logger.info("Convertendo o objeto IEntidade para o objeto TcTomador do JAXB...");

		// The node is created before the null check, so it is discarded when there is no tomador.
		TcDadosTomador tcTomador = objFactory.createTcDadosTomador();

		if (tomador == null)
			return null;

		tcTomador.setEndereco(this.getEndereco(tomador, iEndereco));
		tcTomador.setIdentificacaoTomador(this.getIdentificacaoTomador(tomador));
		// The razão social falls back to the nome fantasia when it is null. When both are null,
		// null is sent.
		tcTomador.setRazaoSocial(tomador.getRazaoSocial() != null ? tomador.getRazaoSocial() : tomador.getNomeFantasia());
		
		return tcTomador;
	}

	private TcEndereco getEndereco(IEntidade entidade, IEndereco iEndereco) {
		
		TcEndereco tcEndereco = objFactory.createTcEndereco();
		
		// An explicit address takes precedence; otherwise the entity's own address fields are
		// used. Both branches fill the same eight fields in the same way.
		if (iEndereco != null) {
			tcEndereco.setBairro(normalizarString(iEndereco.getBairro()));
			// The hyphen is removed before normalizing, e.g. "85810-000" becomes "85810000" and
			// then the integer 85810000. A non-numeric or empty result sends null, a leading zero
			// is lost in the Integer ("01310-100" becomes 1310100), and a null CEP throws
			// NullPointerException.
			String cep = normalizarString(iEndereco.getCep().replace("-",""));
			tcEndereco.setCep(StringUtils.isNumeric(cep) ? Integer.valueOf(cep) : null);
			// The city is the municipality id converted through its string to Integer.
			tcEndereco.setCidade(Integer.valueOf(iEndereco.getMunicipio().getId().toString()));
			tcEndereco.setComplemento(normalizarString(iEndereco.getComplemento()));
			tcEndereco.setEndereco(normalizarString(iEndereco.getEndereco()));
			tcEndereco.setEstado(normalizarString(iEndereco.getMunicipio().getEstado().getSigla()));
			tcEndereco.setNumero(normalizarString(iEndereco.getNumero()));	
		} else {
			tcEndereco.setBairro(normalizarString(entidade.getBairro()));
			// Same CEP handling as the explicit-address branch, applied to the entity's registered
			// CEP.
			String cep = normalizarString(entidade.getCep().replace("-",""));
			tcEndereco.setCep(StringUtils.isNumeric(cep) ? Integer.valueOf(cep) : null);
			tcEndereco.setCidade(Integer.valueOf(entidade.getMunicipio().getId().toString()));
			tcEndereco.setComplemento(normalizarString(entidade.getComplemento()));
			tcEndereco.setEndereco(normalizarString(entidade.getEndereco()));
			tcEndereco.setEstado(normalizarString(entidade.getMunicipio().getEstado().getSigla()));
			tcEndereco.setNumero(normalizarString(entidade.getNumero()));			
		}
				
		return tcEndereco;
	}

	private TcDadosServico getListaServico(IRps rps) {
		
		logger.info("Convertendo o objeto IItemNotaServico para o objeto TcDadosServico do JAXB...");
		
		TcDadosServico dadosServico = objFactory.createTcDadosServico();
		dadosServico.setCodigoTributacaoMunicipio(configServicoNFSe.getCodigoTributacaoMunicipio());
		
		// CNAE is optional; when present it must parse as an int, or Integer.valueOf throws
		// NumberFormatException.
		if (configServicoNFSe.getCodigoCnae() != null)
			dadosServico.setCodigoCnae(Integer.valueOf(configServicoNFSe.getCodigoCnae()));
		
		String descricaoServico = "";
		BigDecimal valorDeducao = BigDecimal.ZERO;
		BigDecimal valorISS = BigDecimal.ZERO;
		
		// For each item, appends its description, a space, its formatted net value and ";\n", and
		// adds up deductions and ISS with null treated as zero. For example, deductions of 10 and
		// null give 10.
		for (IItemNotaServico iItemNotaServico : rps.getItensServico()) {
			descricaoServico = descricaoServico
					.concat(iItemNotaServico.getDescricaoServico())
					.concat(" ").concat(getDecimalFormat(iItemNotaServico.getValorServicoLiquido()))
					.concat(";\n");
			
			valorDeducao = valorDeducao.add(iItemNotaServico.getValorDeducao() != null ? iItemNotaServico.getValorDeducao() : BigDecimal.ZERO);
			valorISS = valorISS.add(iItemNotaServico.getValorIss() != null ? iItemNotaServico.getValorIss() : BigDecimal.ZERO);
		}
		
		TcValores valores = objFactory.createTcValores();
		// The rate is taken from the first item only. An RPS with no items throws
		// IndexOutOfBoundsException here, because the loop above simply did not run.
		valores.setAliquota(rps.getItensServico().get(0).getAliquota());
		valores.setBaseCalculo(rps.getValorTotalRps());
		valores.setDescontoCondicionado(BigDecimal.ZERO);
		valores.setDescontoIncondicionado(BigDecimal.ZERO);
		// 1 marks ISS as retained, 2 as not retained.
		valores.setIssRetido(new Byte(rps.isIssRetido() ? "1" : "2"));
		valores.setOutrasRetencoes(BigDecimal.ZERO);
		valores.setValorCofins(rps.getValorCofinsRetido());
		valores.setValorCsll(rps.getValorCsllRetido());
		valores.setValorDeducoes(valorDeducao);
		valores.setValorInss(rps.getValorInssRetido());
		valores.setValorIr(rps.getValorIrpfRetido());
		// The ISS value is the sum over the items, while the retained ISS below comes from the RPS
		// total, so the two need not be equal.
		valores.setValorIss(valorISS);
		valores.setValorIssRetido(rps.getValorIssRetido());
		valores.setValorPis(rps.getValorPisRetido());
		// The service value and the calculation base take the RPS total, and the net NFS-e value
		// the RPS net value. Conditional and unconditional discounts and other withholdings are
		// always zero.
		valores.setValorServicos(rps.getValorTotalRps());
		valores.setValorLiquidoNfse(rps.getValorLiquidoRps());
		
		// Each item line already ends in a newline, so this extra one leaves a blank line before
		// the tax description.
		descricaoServico += "\n" + normalizarString(rps.getDescricaoImposto());
		// Text of more than 2000 characters is cut to 1999 by substring(0, 1999); text of exactly
		// 2000 is kept whole. For example, 2500 characters become 1999.
		dadosServico.setDiscriminacao(descricaoServico.length() > 2000 ? descricaoServico.substring(0, 1999) : descricaoServico);
		
		// The service list item is the first item's service code followed by its sub-service code
		// padded to two digits, e.g. "14" and "1" give "1401"; the other items' codes are not
		// used.
		String servico = rps.getItensServico().get(0).getServico().getCodigoServicoNfse();
		String subServico = StringUtils.leftPad(rps.getItensServico().get(0).getServico().getCodigoSubServicoNfse(),2,"0");
		dadosServico.setItemListaServico(servico.concat(subServico));
		// Homologation sends 999. Otherwise the tomador's municipality id is used, and an RPS
		// without a tomador sends 1.
		dadosServico.setMunicipioPrestacaoServico(this.configServicoNFSe.getAmbiente().equals(AmbienteNFSeEnum.HOMOLOGACAO) ? 999 : rps.getTomador() != null ? rps.getTomador().getMunicipio().getId().intValue() : 1);
		dadosServico.setValores(valores);
		
		return dadosServico;
	}

	private TcIdentificacaoTomador getIdentificacaoTomador(IEntidade tomador) {
		
		logger.info("Convertendo o objeto IEntidade para o objeto TcIdentificacaoTomador do JAXB...");
		
		// A null tomador yields null, matching getTomador's own early return.
		if (tomador == null)
			return null;
		
		TcIdentificacaoTomador createTcIdentificacaoTomador = objFactory.createTcIdentificacaoTomador();
		TcCpfCnpj cnpjCpf = objFactory.createTcCpfCnpj();
		cnpjCpf.setCpfOrCnpj(normalizarString(tomador.getCpfCnpj()));
		createTcIdentificacaoTomador.setCpfCnpj(cnpjCpf);
		
		// The tomador's municipal registration is sent only when its municipality name equals
		// "Cascavel", ignoring case; for any other municipality the field stays unset.
		if (tomador.getMunicipio().getNome().equalsIgnoreCase("Cascavel")) {
			createTcIdentificacaoTomador.setInscricaoMunicipal(normalizarString(tomador.getInscricaoMunicipal()));
		}
		
		return createTcIdentificacaoTomador;
	}	
}
