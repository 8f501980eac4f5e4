/*
 * Converts the application's lot, RPS, query and cancellation models into the JAXB request objects
 * of the Equiplano NFS-e layout. Each public interface method creates its root element through the
 * ObjectFactory, fills it through the private helpers below, and returns it cast to the caller's
 * generic type T. Because of erasure, a wrong expected type fails only where the caller assigns
 * the result, with a ClassCastException. Lot submission runs getRecepcionarLoteRpsEnvio, then
 * getEnviarLoteRpsEnvio, getLote and getListaRps, which builds the taker, services, deductions and
 * withholdings for each RPS. The config given to the constructor supplies the municipality code,
 * the Simples Nacional flag and the environment used across these builders.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores;

import br.com.velvonor.emissornfse.dominio.emissores.WebServiceManager;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConstrutor;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EnviarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsCancelarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarNfseEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarNfsePorRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.EsConsultarSituacaoLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcDeducao;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcDocumento;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcIdentificacaoPrestador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcIdentificacaoRps;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcIdentificacaoTomador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcPrestador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcRetencoes;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcRps;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcServico;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.TcTomador;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano.assinatura.ObjectFactory;
import br.com.velvonor.emissornfse.shared.IEndereco;
import br.com.velvonor.emissornfse.shared.IEntidade;
import br.com.velvonor.emissornfse.shared.IItemNotaServico;
import br.com.velvonor.emissornfse.shared.ILote;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.URLVisualizarNFSeEnum;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class EquiplanoConstrutorJaxb extends ConstrutorJaxbAbstract implements IConstrutor {

	private static Logger logger = Logger.getLogger(EquiplanoConstrutorJaxb.class);

	/**
	 * Single factory for every JAXB element built here, including the Equiplano types, which are
	 * created through its create methods.
	 */
	private ObjectFactory objFactory = new ObjectFactory();
	/**
	 * Sent as the lot's XML layout version in getLote and also as the RPS emitter number in
	 * getIdentificacaoRps.
	 */
	public static final String VERSAO_NFSE = "1";


	/**
	 * Shared by every prestador builder (municipality code, Simples Nacional flag) and by the
	 * visualization URL (environment), so it must carry those values before any builder runs.
	 */
	private WebServiceManager.NFSeConfig configServicoNFSe;

	public EquiplanoConstrutorJaxb(WebServiceManager.NFSeConfig configServicoNFSe) {
		super();
		this.configServicoNFSe = configServicoNFSe;
	}

	@Override
	public RecepcionarLoteRpsEnvio getRecepcionarLoteRpsEnvio(ILote loteNfse) {
		logger.info("Convertendo o objeto ILote para o objeto RecepcionarLoteRpsEnvio do JAXB...");

		RecepcionarLoteRpsEnvio recepcionarLoteRpsEnvio = objFactory.createRecepcionarLoteRpsEnvio();
		// The reception envelope carries the complete lot request as its xml content, so both
		// entry points share the same conversion.
		recepcionarLoteRpsEnvio.setXml(getEnviarLoteRpsEnvio(loteNfse));

		logger.info("Modelo RecepcionarLoteRpsEnvio construído...");
		return recepcionarLoteRpsEnvio;
	}

	@Override
	public <T> T getEnviarLoteRpsEnvio(ILote loteNfse) {
		logger.info("Convertendo o objeto ILote para o objeto EnviarLoteRpsEnvio do JAXB...");

		EnviarLoteRpsEnvio createEnviarLoteRpsEnvio = objFactory.createEnviarLoteRpsEnvio();
		createEnviarLoteRpsEnvio.setLote(getLote(loteNfse));

		logger.info("Modelo EnviarLoteRpsEnvio construído...");
		return (T) createEnviarLoteRpsEnvio;
	}

	@Override
	public <T> T getConsultarSituacaoLoteRpsEnvio(ConsultaLoteRpsModel consultaLoteRps) {
		logger.info(
				"Convertendo o objeto ConsultaLoteRpsModel para o objeto EsConsultarSituacaoLoteRpsEnvio do JAXB...");

		EsConsultarSituacaoLoteRpsEnvio createConsultarSituacaoLoteRpsEnvio = objFactory
				.createEsConsultarSituacaoLoteRpsEnvio();

		// Only the lot number and the prestador identification go into the status query; the
		// protocol number is sent only by getConsultarLoteRpsEnvio.
		createConsultarSituacaoLoteRpsEnvio.setNrLoteRps(formatarBigInteger(consultaLoteRps.getNumeroLote()));
		createConsultarSituacaoLoteRpsEnvio.setPrestador(getIdentificacaoPrestador(consultaLoteRps.getPrestador()));

		logger.info("Modelo EsConsultarSituacaoLoteRpsEnvio construído...");
		return (T) createConsultarSituacaoLoteRpsEnvio;
	}

	@Override
	public <T> T getConsultarNfsePorRpsEnvio(ConsultaNfseRpsEnvioModel consultaNfseRpsEnvioModel) {
		logger.info(
				"Convertendo o objeto ConsultaNfseRpsEnvioModel para o objeto EsConsultarNfsePorRpsEnvio do JAXB...");

		EsConsultarNfsePorRpsEnvio createEsConsultarNfsePorRpsEnvio = objFactory.createEsConsultarNfsePorRpsEnvio();

		// The RPS model and its number must be non-null, since the number is turned into a string
		// before it is formatted.
		createEsConsultarNfsePorRpsEnvio
				.setRps(getIdentificacaoRps(consultaNfseRpsEnvioModel.getRps().getNumeroRps().toString()));
		createEsConsultarNfsePorRpsEnvio.setPrestador(getIdentificacaoPrestador(consultaNfseRpsEnvioModel.getPrestador()));

		logger.info("Modelo EsConsultarNfsePorRpsEnvio construído...");
		return (T) createEsConsultarNfsePorRpsEnvio;
	}

	@Override
	public <T> T getConsultarLoteRpsEnvio(ConsultaLoteRpsModel consultaLoteRps) {
		logger.info("Convertendo o objeto ConsultaLoteRpsModel para o objeto EsConsultarNfsePorRpsEnvio do JAXB...");

		EsConsultarLoteRpsEnvio createEsConsultarLoteRpsEnvio = objFactory.createEsConsultarLoteRpsEnvio();

		createEsConsultarLoteRpsEnvio.setNrLoteRps(formatarBigInteger(consultaLoteRps.getNumeroLote()));
		createEsConsultarLoteRpsEnvio.setNrProtocolo(formatarBigInteger(consultaLoteRps.getNumeroProtocolo()));
		createEsConsultarLoteRpsEnvio.setPrestador(getIdentificacaoPrestador(consultaLoteRps.getPrestador()));

		logger.info("Modelo EsConsultarLoteRpsEnvio construído...");
		return  (T) createEsConsultarLoteRpsEnvio;
	}

	@Override
	public <T> T getConsultarNfse(ConsultaNfseModel consultaNfseModel) {
		logger.info(
				"Convertendo o objeto NotaFiscalServico para o objeto EsConsultarNfsePorRpsEnvio do JAXB...");

		EsConsultarNfseEnvio createEsConsultarNfseEnvio = objFactory.createEsConsultarNfseEnvio();

		createEsConsultarNfseEnvio.setNrNfse(formatarBigInteger(consultaNfseModel.getNumeroNfse()));

		// The emission period is always built, but getIdentificacaoTomador yields null for a
		// missing taker, so unset parts stay empty.
		EsConsultarNfseEnvio.PeriodoEmissao periodoEmissao = new EsConsultarNfseEnvio.PeriodoEmissao();
		periodoEmissao.setDtInicial(formatarDataUTC(consultaNfseModel.getDataInicial()));
		periodoEmissao.setDtFinal(formatarDataUTC(consultaNfseModel.getDataFinal()));
		periodoEmissao.setTomador(getIdentificacaoTomador(consultaNfseModel.getTomador()));

		// The period element is attached only when a taker or either date is given; a query by
		// NFS-e number alone, for example, goes out without a PeriodoEmissao element.
		if (consultaNfseModel.getTomador() != null || consultaNfseModel.getDataInicial() != null
				|| consultaNfseModel.getDataFinal() != null) {
			createEsConsultarNfseEnvio.setPeriodoEmissao(periodoEmissao);
		}

		createEsConsultarNfseEnvio.setPrestador(getIdentificacaoPrestador(consultaNfseModel.getPrestador()));

		logger.info("Modelo EsConsultarNfseEnvio construído...");
		return (T) createEsConsultarNfseEnvio;
	}

	@Override
	public <T> T getCancelarNfseEanvio(CancelarNfseEnvioModel cancelarNfseEnvioModel) {
		logger.info("Convertendo o objeto CancelarNfseEnvioModel para o objeto EsCancelarNfseEnvio do JAXB...");

		EsCancelarNfseEnvio createEsCancelarNfseEnvio = objFactory.createEsCancelarNfseEnvio();

		// The NFS-e number must be non-null here, because toString is called on it before
		// formatting.
		createEsCancelarNfseEnvio.setNrNfse(formatarBigInteger(cancelarNfseEnvioModel.getNumeroNfse().toString()));
		createEsCancelarNfseEnvio.setDsMotivoCancelamento(cancelarNfseEnvioModel.getMotivoCancelamento());
		createEsCancelarNfseEnvio.setPrestador(getIdentificacaoPrestador(cancelarNfseEnvioModel.getPrestador()));

		logger.info("Modelo EsCancelarNfseEnvio construído...");
		return (T) createEsCancelarNfseEnvio;
	}

	/**
	 * Assembles the lot from the RPS list, the lot number, the fixed layout version and the
	 * prestador data taken from the config.
	 */
	private EnviarLoteRpsEnvio.Lote getLote(final ILote loteNfse) {
		logger.info("Convertendo o objeto Lote para o objeto Lote do JAXB...");

		EnviarLoteRpsEnvio.Lote lote = objFactory.createEnviarLoteRpsEnvioLote();

		lote.setListaRps(getListaRps(loteNfse.getNotaFiscalServico()));
		lote.setNrLote(formatarBigInteger(loteNfse.getNumeroLote().toString()));
		lote.setNrVersaoXml(formatarBigInteger(VERSAO_NFSE));
		lote.setPrestador(getPrestador(loteNfse.getPrestador()));
		// The RPS count is copied from the model rather than counted from the list built above, so
		// the caller must keep the two consistent.
		lote.setQtRps(formatarBigInteger(loteNfse.getQuantidadeRps().toString()));

		return lote;
	}

	/**
	 * Full prestador block: the entity id is the configured municipality code, not a value read
	 * from the prestador itself.
	 */
	private TcPrestador getPrestador(final IEntidade prestador) {
		logger.info("Convertendo o objeto IEntidade para o objeto TcPrestador do JAXB...");

		TcPrestador tcPrestador = objFactory.createTcPrestador();

		tcPrestador.setIdEntidade(formatarBigInteger(configServicoNFSe.getMunicipio().getCodigo()));
		// Encodes the Simples Nacional flag as 1 for yes and 2 for no.
		tcPrestador.setIsOptanteSimplesNacional(configServicoNFSe.isSimplesNacional() ? 1 : 2);
		tcPrestador.setNrCnpj(normalizarString(prestador.getCpfCnpj()));
		tcPrestador.setNrInscricaoMunicipal(prestador.getInscricaoMunicipal());

		return tcPrestador;
	}

	/**
	 * Builds one TcRps per input RPS, in list order; an empty list yields an empty ListaRps
	 * element.
	 */
	private EnviarLoteRpsEnvio.Lote.ListaRps getListaRps(final List<? extends IRps> nfse) {
		EnviarLoteRpsEnvio.Lote.ListaRps listaRps = objFactory.createEnviarLoteRpsEnvioLoteListaRps();
		logger.info("Convertendo o objeto IRps para o objeto ListaRps do JAXB...");

		for (IRps rps : nfse) {
			TcRps tcRps = objFactory.createTcRps();
			tcRps.setNrRps(formatarBigInteger(rps.getNumeroRps().toString()));
			tcRps.setNrEmissorRps(formatarBigInteger(rps.getNumeroEmissorRps()));
			// The taxation type code for the Equiplano provider must be numeric text, otherwise
			// Integer.parseInt throws NumberFormatException and the whole lot fails.
			tcRps.setTpTributacao(
					Integer.parseInt(rps.getTipoTributacao().getCodigo(ProvedorNFSeEnum.EQUIPLANO)));
			tcRps.setDtEmissaoRps(formatarDataUTC(rps.getDataEmissaoRps()));
			// Every RPS is sent with status 1.
			tcRps.setStRps(1);
			// The service city is the taker municipality's id; without a taker it is null.
			tcRps.setNrCidadeIbgeServico(formatarBigInteger(
					rps.getTomador() != null ? rps.getTomador().getMunicipio().getId().toString() : null));

			tcRps.setDsImpostos(normalizarString(rps.getDescricaoImposto()));
			// ISS withheld is encoded the same way as the Simples flag: 1 when withheld, 2
			// otherwise.
			tcRps.setIsIssRetido(rps.isIssRetido() ? 1 : 2);
			tcRps.setListaServicos(getListaServico(rps.getItensServico()));
			tcRps.setRetencoes(getRetencoes(rps));
			tcRps.setDsImpostos(normalizarString(rps.getDescricaoImposto()));

			// The taker element is left out entirely when the RPS has no taker.
			if (rps.getTomador() != null) {
				tcRps.setTomador(getTomador(rps.getTomador(), rps.getEnderecoTomador()));
			}

			tcRps.setVlLiquidoRps(rps.getValorLiquidoRps());
			tcRps.setVlTotalRps(rps.getValorTotalRps());

			listaRps.getRps().add(tcRps);
		}

		return listaRps;
	}

	/**
	 * Builds the taker block; address fields come from the separate address when one is given,
	 * otherwise from the entity's own address data.
	 */
	private TcTomador getTomador(final IEntidade iEntidade, final IEndereco iEndereco) {
		logger.info("Convertendo o objeto IEntidade para o objeto TcTomador do JAXB...");

		TcTomador tcTomador = objFactory.createTcTomador();

		// A null entity yields null, and the factory-created object above is discarded.
		if (iEntidade == null) {
			return null;
		}

		tcTomador.setDocumento(getDocumentoTomador(iEntidade));
		tcTomador.setDsEmail(normalizarString(iEntidade.getEmail()));
		// Uses the corporate name unless it is blank, for example empty or only spaces, in which
		// case the trade name is used.
		tcTomador.setNmTomador(normalizarString(
				StringUtils.isBlank(iEntidade.getRazaoSocial()) ? iEntidade.getNomeFantasia() : iEntidade.getRazaoSocial()));
		tcTomador.setDsComplemento(
				normalizarString(iEndereco != null ? iEndereco.getComplemento() : iEntidade.getComplemento()));
		tcTomador
		.setDsEndereco(normalizarString(iEndereco != null ? iEndereco.getEndereco() : iEntidade.getEndereco()));
		tcTomador.setNmBairro(normalizarString(iEndereco != null ? iEndereco.getBairro() : iEntidade.getBairro()));
		// Country, state and city lookups walk municipality, then state, then country, so the
		// chosen source must have all three set or a NullPointerException follows.
		tcTomador.setNmPais(normalizarString(iEndereco != null ? iEndereco.getMunicipio().getEstado().getPais().getNome()
				: iEntidade.getMunicipio().getEstado().getPais().getNome()));
		tcTomador.setNmUf(normalizarString(iEndereco != null ? iEndereco.getMunicipio().getEstado().getSigla()
				: iEntidade.getMunicipio().getEstado().getSigla()));
		tcTomador.setNrCep(normalizarString(iEndereco != null ? iEndereco.getCep() : iEntidade.getCep()));
		tcTomador.setNrCidadeIbge(formatarBigInteger(iEndereco != null ? iEndereco.getMunicipio().getId().toString()
				: iEntidade.getMunicipio().getId().toString()));
		tcTomador.setNrEndereco(normalizarString(iEndereco != null ? iEndereco.getNumero() : iEntidade.getNumero()));

		// The state registration is set only when it contains non-whitespace text, so an empty
		// value never produces the element.
		if (iEntidade.getInscricaoEstadual() != null && !iEntidade.getInscricaoEstadual().trim().isEmpty()) {
			tcTomador.setNrInscricaoEstadual(normalizarString(iEntidade.getInscricaoEstadual()));
		}
		tcTomador.setNrInscricaoMunicipal(normalizarString((iEntidade.getInscricaoMunicipal())));
		tcTomador.setNrTelefone(normalizarString(iEntidade.getTelefone()));

		return tcTomador;
	}

	/**
	 * Converts each service item into a TcServico, in order; the list must be non-null.
	 */
	private TcRps.ListaServicos getListaServico(final List<? extends IItemNotaServico> list) {
		logger.info("Convertendo o objeto IItemNotaServico para o objeto ListaServicos do JAXB...");

		TcRps.ListaServicos servicos = objFactory.createTcRpsListaServicos();

		for (IItemNotaServico iItemNotaServico : list) {
			TcServico servico = objFactory.createTcServico();

			// BigDecimal.equals also compares scale, so a zero deduction is skipped only when it
			// exactly matches one of these two zero constants; any other value gets a deduction
			// element.
			if (iItemNotaServico.getValorDeducao() != null
					&& (!iItemNotaServico.getValorDeducao().equals(BigDecimal.ZERO)
							&& !iItemNotaServico.getValorDeducao().equals(MoneyHelper.ZERO))) {
				servico.setDeducao(getDeducao(iItemNotaServico));
			}

			// Line breaks in the description become spaces before normalizing, so multi-line text
			// is sent on one line; the description must be non-null.
			servico.setDsDiscriminacaoServico(
					normalizarString(iItemNotaServico.getDescricaoServico().replace("\n", " ")));
			// The item and sub-item codes come from the service linked to the item, so that
			// service must be set.
			servico.setNrServicoItem(formatarBigInteger(iItemNotaServico.getServico().getCodigoServicoNfse()));
			servico.setNrServicoSubItem(formatarBigInteger(iItemNotaServico.getServico().getCodigoSubServicoNfse()));
			servico.setVlAliquota(iItemNotaServico.getAliquota());
			servico.setVlBaseCalculo(iItemNotaServico.getValorBaseCalculo());
			servico.setVlIssServico(iItemNotaServico.getValorIss());
			// The service value sent is the item's net value.
			servico.setVlServico(iItemNotaServico.getValorServicoLiquido());

			servicos.getServico().add(servico);
		}

		return servicos;
	}

	/**
	 * Copies the deduction amount and its normalized justification for one item.
	 */
	private TcDeducao getDeducao(final IItemNotaServico iItemNotaServico) {
		logger.info("Convertendo o objeto IItemNotaServico para o objeto TcDeducao do JAXB...");

		TcDeducao deducao = objFactory.createTcDeducao();

		deducao.setVlDeducao(iItemNotaServico.getValorDeducao());
		deducao.setDsJustificativaDeducao(normalizarString(iItemNotaServico.getJustificativaDeducao()));

		return deducao;
	}

	/**
	 * Copies the RPS withholding rates and amounts field by field; the IRPF getters feed the IRRF
	 * fields, and ISS has an amount but no rate.
	 */
	private TcRetencoes getRetencoes(final IRps rps) {
		logger.info("Convertendo o objeto IRps para o objeto TcRetencoes do JAXB...");

		TcRetencoes retencoes = objFactory.createTcRetencoes();

		retencoes.setVlAliquotaCofins(rps.getAliquotaCofinsRetido());
		retencoes.setVlAliquotaCsll(rps.getAliquotaCsllRetido());
		retencoes.setVlAliquotaInss(rps.getAliquotaInssRetido());
		retencoes.setVlAliquotaIrrf(rps.getAliquotaIrpfRetido());
		retencoes.setVlAliquotaPis(rps.getAliquotaPisRetido());
		retencoes.setVlCofins(rps.getValorCofinsRetido());
		retencoes.setVlCsll(rps.getValorCsllRetido());
		retencoes.setVlInss(rps.getValorInssRetido());
		retencoes.setVlIrrf(rps.getValorIrpfRetido());
		retencoes.setVlIss(rps.getValorIssRetido());
		retencoes.setVlPis(rps.getValorPisRetido());

		return retencoes;
	}

	/**
	 * Short taker identification used only in the NFS-e query period; a null taker returns null,
	 * so no taker filter is sent.
	 */
	private TcIdentificacaoTomador getIdentificacaoTomador(IEntidade tomador) {
		logger.info("Convertendo o objeto IEntidade para o objeto TcIdentificacaoTomador do JAXB...");

		if (tomador == null) {
			return null;
		}

		TcIdentificacaoTomador createTcIdentificacaoTomador = objFactory.createTcIdentificacaoTomador();

		createTcIdentificacaoTomador.setDocumento(getDocumentoTomador(tomador));
		// Unlike getTomador, this falls back to the trade name only when the corporate name is
		// null, not when it is blank, and the name is not normalized.
		createTcIdentificacaoTomador
		.setNmTomador(tomador.getRazaoSocial() != null ? tomador.getRazaoSocial() : tomador.getNomeFantasia());

		return createTcIdentificacaoTomador;
	}

	/**
	 * The document number is sent as stored, without normalizing.
	 */
	private TcDocumento getDocumentoTomador(IEntidade tomador) {
		TcDocumento tcDocumento = new TcDocumento();

		if (tomador == null) {
			return null;
		}
		tcDocumento.setNrDocumento(tomador.getCpfCnpj());
		// The type is 2 for any value longer than 11 characters and 1 otherwise, including null;
		// an 11-digit CPF gives 1, a 14-digit CNPJ gives 2, and a punctuated CPF such as
		// 123.456.789-01, at 14 characters, also gives 2.
		tcDocumento.setTpDocumento(tomador.getCpfCnpj() != null && tomador.getCpfCnpj().length() > 11 ? 2 : 1);

		return tcDocumento;
	}

	/**
	 * Identification used by every query and cancel request; like getPrestador it takes the entity
	 * id from the configured municipality, but it sends the CNPJ without normalizing.
	 */
	private TcIdentificacaoPrestador getIdentificacaoPrestador(IEntidade prestador) {
		logger.info("Convertendo o objeto IEntidade para o objeto TcIdentificacaoPrestador do JAXB...");

		TcIdentificacaoPrestador tcIdentificacaoPrestador = objFactory.createTcIdentificacaoPrestador();

		tcIdentificacaoPrestador.setIdEntidade(formatarBigInteger(configServicoNFSe.getMunicipio().getCodigo()));
		tcIdentificacaoPrestador.setCnpj(prestador.getCpfCnpj());
		tcIdentificacaoPrestador.setNrInscricaoMunicipal(prestador.getInscricaoMunicipal());

		return tcIdentificacaoPrestador;
	}

	/**
	 * Identifies an RPS for the query by RPS; the emitter number is always the value of
	 * VERSAO_NFSE.
	 */
	private TcIdentificacaoRps getIdentificacaoRps(String numeroRps) {
		logger.info("Convertendo o objeto IEntidade para o objeto TcIdentificacaoPrestador do JAXB...");

		TcIdentificacaoRps tcIdentificacaoRps = objFactory.createTcIdentificacaoRps();

		tcIdentificacaoRps.setNrEmissorRps(formatarBigInteger(VERSAO_NFSE));
		tcIdentificacaoRps.setNrRps(formatarBigInteger(numeroRps));

		return tcIdentificacaoRps;
	}

	/**
	 * Builds the NFS-e viewing link by appending the RPS authentication code to the Equiplano base
	 * URL of the environment.
	 */
	@Override
	public <T> T getConsultarUrlVisualizacaoNfse(IRps rps) {
		String url = "";

		// Only HOMOLOGACAO selects the test base; every other environment uses the production
		// base.
		if (configServicoNFSe.getAmbiente().equals(AmbienteNFSeEnum.HOMOLOGACAO)) {
			// String.valueOf turns a null base into the text "null", and StringBuilder.append does
			// the same for a null authentication code, so a missing value shows up inside the URL
			// instead of throwing.
			url = new StringBuilder(String.valueOf(URLVisualizarNFSeEnum.EQUIPLANO.getUrlHomologacao()))
					.append(rps.getCodigoAutenticacao()).toString();
		} else {
			url = new StringBuilder(String.valueOf(URLVisualizarNFSeEnum.EQUIPLANO.getUrlProdutcao()))
					.append(rps.getCodigoAutenticacao()).toString();
		}

		return (T) url;
	}


}
