package br.com.velvonor.emissordoc.infraestrutura.construtores;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.IdentificacaoContribuicaoICMSEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.RegimeTributarioEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.SoftwareHouseEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoPessoaDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.VersaoXMLEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIpiEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstPisCofinsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FinalidadeNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorIntermediadorNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorPresencaNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.ModalidadeBaseCalculoIcmsSTEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.MotivoDesoneracaoIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ProducaoEscalaRelevanteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoEmissaoNfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoFaturamentoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoOperacaoEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ViaTransporteInternacionalNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import br.com.velvonor.emissordoc.aplicacao.helpers.Helper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEnderecoPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ILote;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IMunicipioDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IObservacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICombustivelDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IManifestacaoDestinatario;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IVeiculoNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IAdicaoImportacaoNota;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IChaveAcessoReferenciada;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDeclaracaoExportacaoNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDeclaracaoImportacaoNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDuplicataNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IItemNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.ILoteNfe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.INotaProdutorRuralReferenciada;
import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.TUf;
import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.cartacorrecao.TEnvEvento;
import br.com.velvonor.emissordoc.dominio.modelo.compartilhado.cartacorrecao.TEvento;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.generated.TConsStatServ;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.ObjectFactory;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TConsReciNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TConsSitNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TEnderEmi;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TEndereco;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TEnviNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TInfRespTec;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TInutNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TLocal;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TUfEmi;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TVeiculo;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.helpers.NumericHelper;

import com.google.common.collect.Lists;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ConstrutorJaxbNFe extends ConstrutorJaxbAbstract implements IConstrutor  {

	/**
	 * JAXB factory for the invoice schema classes. It is created once in the constructor and
	 * almost every builder below uses it, so it has to exist before any public method runs.
	 */
	private ObjectFactory objFactory;
	private Logger log = Logger.getLogger(ConstrutorJaxbNFe.class);
	/**
	 * Emitter settings read across the builders: regime (CRT, Simples checks, cBenef, partition
	 * rule), state IBGE code (cUF of queries, cOrgao of events, voiding ID), environment (CSRT
	 * choice, situation query, correction letter), system version (verProc, verAplic) and the
	 * preference that suppresses IPI and zeroes the PIS/COFINS base.
	 */
	private WebServiceManager.EmissorDocumentoConfiguracoes configuracoes;
	/**
	 * Opening sentence of infAdFisco for Simples Nacional emitters; getInfAdic appends either the
	 * credit sentence or the no-credit sentence to it, so it always ends up followed by more text.
	 */
	private static String DEFAULT_MESSAGE_INF_ADICIONAIS = "DOCUMENTO EMITIDO POR ME OU EPP OPTANTE PELO SIMPLES NACIONAL."; 
	/**
	 * Sent in place of the emitter and recipient names whenever ambienteHomologacao is true, so a
	 * homologation note never carries the real names.
	 */
	private String mensagemHomologacao = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
	/**
	 * Reassigned for each note at the top of getInfNFe from that note's own tipoAmbiente; getIde,
	 * getEmit and getDest read it, so they must only run after that assignment.
	 */
	private boolean ambienteHomologacao;
	/**
	 * Starts false. getIcmssn101, getIcmssn201 and getIcmssn900 set it from the note-level credit
	 * percentage (true only when above zero), and getInfAdic reads it after the item loop to
	 * decide whether the credit sentence is printed.
	 */
	private boolean permiteCreditoIcmsSn = false;

	/**
	 * Only stores the settings and creates the factory; nothing is validated here, so a null
	 * configuration fails later at the first builder that reads it.
	 */
	public ConstrutorJaxbNFe(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes) {
		objFactory = new ObjectFactory();
		this.configuracoes = configuracoes;
	}

	/**
	 * Casts the batch to ILoteNfe, so any other ILote implementation throws ClassCastException.
	 * The TEnviNFe comes back through an unchecked generic cast, so the caller's T must be
	 * TEnviNFe or a supertype.
	 */
	@Override
	public <T> T getEnviarLoteDocumentosFiscais(ILote lote) {
		return (T) getEnviNFeFromLote((ILoteNfe) lote);
	}
	
	/**
	 * Same pattern for one note: cast to INotaFiscal, then wrapped in a single-note TEnviNFe by
	 * getEnviNFe.
	 */
	@Override
	public <T> T getEnviarDocumentoFiscal(IDocumentoFiscal documentoFiscal) {
		return (T) getEnviNFe((INotaFiscal) documentoFiscal);
	}
	
	
	/**
	 * Marshals the receipt query for a batch into an XML string; a new JAXBContext is created on
	 * every call.
	 */
	@Override
	public String getConsultarRecebimentoLoteDocumento(ILote lote) throws JAXBException {
		TConsReciNFe consRecNFe = getTConsReciNFe((ILoteNfe) lote);

		JAXBContext context = JAXBContext.newInstance(TConsReciNFe.class);
		StringWriter writer = new StringWriter();
		Marshaller marshaller = context.createMarshaller();
		// JAXB_FRAGMENT set to true keeps the marshaller from writing the XML declaration, so the
		// string can be placed inside a larger message.
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);

		// The query is wrapped in the factory's JAXBElement so the root element gets its schema
		// name; a fresh ObjectFactory is used here rather than objFactory, with the same effect.
		marshaller.marshal(new ObjectFactory().createTConsReciNFe(consRecNFe), writer);

		return writer.toString();
	}

	/**
	 * Situation query by the note's access key; the environment code comes from the configuration,
	 * not from the note (see getTConsSitNFe).
	 */
	@Override
	public String getConsultaSituacaoDocumentoFiscal(IDocumentoFiscal documentoFiscal) throws JAXBException {
		TConsSitNFe consulta = getTConsSitNFe(documentoFiscal.getChaveAcesso());

		JAXBContext context = JAXBContext.newInstance(TConsSitNFe.class);
		StringWriter writer = new StringWriter();
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);

		marshaller.marshal(objFactory.createConsSitNFe(consulta), writer);

		return writer.toString();
	}
	/**
	 * Builds the service-status query for the given environment and returns it as an XML fragment
	 * without declaration.
	 */
	@Override
	public String getConsultarDisponibilidadeWebservice(AmbienteEnum ambiente) throws JAXBException {
		TConsStatServ consultaStatus = getTConsStatServ(ambiente);

		Marshaller marshaller = JAXBContext.newInstance(TConsStatServ.class).createMarshaller();
		marshaller.setProperty( Marshaller.JAXB_FRAGMENT, Boolean.TRUE);

		StringWriter w = new StringWriter();
		// Unlike the two queries above, the object itself is marshalled rather than a factory
		// JAXBElement, so its root element name comes from the class's own JAXB mapping.
		marshaller.marshal(consultaStatus, w);
		return w.toString();
	}
	
	/**
	 * Delegates to getTEnvEventoCancelamento: a blank substitute key gives a plain cancellation, a
	 * non-blank one a cancellation by substitution.
	 */
	@Override
	public <T> T getCancelamentoDocumentoFiscal(IDocumentoFiscal documentoFiscal, String motivoCancelamento,String chaveAcessoSustituta) {
		return (T) getTEnvEventoCancelamento((INotaFiscal) documentoFiscal, motivoCancelamento,
				chaveAcessoSustituta);
	}
	/**
	 * Wraps the infInut group built by getInfInut (ID, range, justification) in a TInutNFe stamped
	 * with the NF-e layout version.
	 */
	@Override
	public <T> T getInutilizarDocumentoFiscal(IInutilizacaoDocumentoFiscal inutilizacao) {
		log.info("Montando o TInutNFe do JAXB a partir da nota fiscal...");
		TInutNFe inutNFe = objFactory.createTInutNFe();
		inutNFe.setVersao(VersaoXMLEnum.NFE.getVersao());
		inutNFe.setInfInut(getInfInut(inutilizacao));
		return (T) inutNFe;
	}
	
	/**
	 * Builds the correction-letter envelope; numeroSequencial becomes nSeqEvento and also the
	 * two-digit tail of the event ID.
	 */
	@Override
	public <T> T getEventoCartaCorrecao(IDocumentoFiscal documentoFiscal, String numeroSequencial, String conteudoCarta) {
		log.info("Montando o TEnvEvent do JAXB a partir da nota fiscal...");
		TEnvEvento evento = getEnvEventoCartaCorrecao((INotaFiscal) documentoFiscal, numeroSequencial, conteudoCarta);
		return (T) evento;
	}

	/**
	 * Puts every note of the batch into one envelope tagged with the batch number; indSinc is
	 * fixed at 0 for every envelope built here.
	 */
	private TEnviNFe getEnviNFeFromLote(ILoteNfe lote) {
		log.info("Convertendo o objeto LoteNFE para o objeto TEnviNFe do JAXB...");
		TEnviNFe enviNFe = objFactory.createTEnviNFe();
		enviNFe.setVersao(VersaoXMLEnum.NFE.getVersao());
		enviNFe.setIdLote(String.valueOf(lote.getNumeroLote()));
		enviNFe.setIndSinc("0");

		// A null or empty note list yields an envelope holding only version, idLote and indSinc;
		// both branches return the same object.
		if (lote.getNotasFiscais() != null && !lote.getNotasFiscais().isEmpty()) {
			for (INotaFiscal notaFiscal : lote.getNotasFiscais()) {
				// Each note is converted in list order, and each conversion resets
				// ambienteHomologacao from that note before building it.
				enviNFe.getNFe().add(getNfeFromNotaFiscal(notaFiscal));
			}
		} else {
			return enviNFe;
		}

		return enviNFe;
	}

	/**
	 * Single-note send: the batch number comes from the note's own lote, so a note without one
	 * throws NullPointerException here.
	 */
	private TEnviNFe getEnviNFe(INotaFiscal notaFiscal) {
		log.info("Convertendo o objeto LoteNFCE para o objeto TEnviNFe do JAXB...");
		TEnviNFe enviNFe = objFactory.createTEnviNFe();
		enviNFe.setVersao(VersaoXMLEnum.NFE.getVersao());
		enviNFe.setIdLote(String.valueOf(notaFiscal.getLote().getNumeroLote()));
		enviNFe.setIndSinc("0");
		enviNFe.getNFe().add(getNfeFromNotaFiscal(notaFiscal));

		return enviNFe;
	}

	/**
	 * The TNFe holds only infNFe; every field of the note is built inside getInfNFe.
	 */
	private TNFe getNfeFromNotaFiscal(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto TNFe do JAXB...");
		TNFe nfe = objFactory.createTNFe();
		nfe.setInfNFe(getInfNFe(notaFiscal));
		return nfe;
	}

	/**
	 * Export group with exit state and the normalized shipping and export places. getInfNFe calls
	 * it only for a foreign note that is not an entry and has an exit state, so getUFSaidaPais is
	 * non-null here.
	 */
	private TNFe.InfNFe.Exporta getExporta(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto Exporta do JAXB...");
		TNFe.InfNFe.Exporta exporta = objFactory.createTNFeInfNFeExporta();
		exporta.setUFSaidaPais(TUfEmi.fromValue(notaFiscal.getUFSaidaPais().getSigla()));
		exporta.setXLocDespacho(normalizarString(notaFiscal.getLocDespacho()));
		exporta.setXLocExporta(normalizarString(notaFiscal.getLocExporta()));
		return exporta;
	}
	
	/**
	 * Assembles the whole infNFe. The order of the steps below matters because two instance fields
	 * carry state from one builder to another.
	 */
	private TNFe.InfNFe getInfNFe(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto InfNFe do JAXB...");
		TNFe.InfNFe infNFe = objFactory.createTNFeInfNFe();
		// Must come first: getIde, getEmit and getDest read this flag to choose homologation texts
		// and names.
		ambienteHomologacao = notaFiscal.getTipoAmbiente().equals(AmbienteEnum.HOMOLOGACAO);
		// The Id attribute is the literal prefix NFe followed by the numeric access key.
		infNFe.setId("NFe" + notaFiscal.getNumeroChaveAcesso());
		infNFe.setVersao(VersaoXMLEnum.NFE.getVersao());
		infNFe.setIde(getIde(notaFiscal));
		infNFe.setEmit(getEmit(notaFiscal.getEmitente()));
		infNFe.setDest(getDest(notaFiscal));
		// Exactly one of retirada or entrega is set. getLocalRetiradaEntrega returns null when the
		// note has no unloading CPF/CNPJ, and the chosen element is then left out.
		if(notaFiscal.isRetirada()) {			 
			infNFe.setRetirada(getLocalRetiradaEntrega(notaFiscal));
		}else {
			infNFe.setEntrega(getLocalRetiradaEntrega(notaFiscal));
		}
		// Exporta appears only when all three hold: isNotaExterior says a party is in state EX,
		// the note is not an entry, and an exit state is set.
		if(isNotaExterior(notaFiscal) && !notaFiscal.getTipoFaturamentoNota().equals(TipoFaturamentoNotaEnum.ENTRADA) && notaFiscal.getUFSaidaPais() != null) {
			infNFe.setExporta(getExporta(notaFiscal));
		}
		// The item loop must run before getInfAdic below: building each item's ICMS group may set
		// permiteCreditoIcmsSn, which the additional-information text depends on.
		for (IItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			infNFe.getDet().add(getDet(item));
		}
		// Authorized-download parties are added only when the note lists some; getListAutXML drops
		// empty entries.
		if(notaFiscal.getCnpjAutoXML() != null && !notaFiscal.getCnpjAutoXML().isEmpty()) {
			infNFe.getAutXML().addAll(getListAutXML(notaFiscal.getCnpjAutoXML()));
		}
		// Totals, transport, payment and additional information are always built; infAdic must
		// stay after the item loop.
		infNFe.setTotal(getTotal(notaFiscal));
		infNFe.setTransp(getTransp(notaFiscal));
		infNFe.setPag(getPag(notaFiscal));
		infNFe.setInfAdic(getInfAdic(notaFiscal));
		// Cobr is built only when the note has duplicatas; otherwise the element is absent.
		if (notaFiscal.getDuplicatas() != null && !notaFiscal.getDuplicatas().isEmpty()) {
			infNFe.setCobr(getCobranca(notaFiscal));
		}
		
		// The technical-responsible group depends on an inherited check over emission date, the
		// note's environment and the configured state.
		if (isLiberadoInformacoesResponsavelTecnico(notaFiscal.getDataEmissao(), notaFiscal.getTipoAmbiente(), configuracoes.getUf())) {
			infNFe.setInfRespTec(getInfRespTec(notaFiscal));
		}
		
		// getInfIntermed returns null for operations without an intermediary, which leaves the
		// element out.
		infNFe.setInfIntermed(getInfIntermed(notaFiscal));
		return infNFe;
	}

	/**
	 * Builds infAdic: infCpl carries only the Simples Nacional fiscal text assembled here, and
	 * obsCont lists the taxpayer observations.
	 */
	private TNFe.InfNFe.InfAdic getInfAdic(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto InfAdic do JAXB...");
		TNFe.InfNFe.InfAdic infAdic = objFactory.createTNFeInfNFeInfAdic();

		//QUANDO FOR SIMPLES NACIONAL, INSERIR AS INFORMAÇÕES DE CREDITO.
		String infAdFisco = null;
		// Only Simples Nacional emitters get fiscal text; for any other regime infAdFisco stays
		// null and infCpl ends up absent.
		if (RegimeTributarioEnum.isSimplesNacional(configuracoes.getRegimeEmpresa())) {
			infAdFisco = DEFAULT_MESSAGE_INF_ADICIONAIS;

			BigDecimal percentual = notaFiscal.getPercentualCreditoICMSSN();
			// The credit sentence needs a note-level percentage, the flag set by the CSOSN
			// builders during the item loop, and at least one item with CSOSN 101, 201 or 900; if
			// any one is missing the no-credit sentence is used.
			if (percentual != null && permiteCreditoIcmsSn && verificaItensPermitidos(notaFiscal)) {
				// With per-item display the text names each eligible item through montaTextoItens
				// instead of giving one overall sentence.
				if (notaFiscal.isExibirCreditoICMSPorItem()){
					infAdFisco += montaTextoItens(getItensPermitidos(notaFiscal), percentual);
				} else {
					// Credit = sum of valorTotal of the eligible items × percentual / 100.
					// Example: items of 150.00 and 100.00 at 4 give 250.00 × 0.04 = 10.00, printed
					// as R$ 10.00 after HALF_UP to two places; the percentage prints with its own
					// scale.
					BigDecimal valorCreditoIcms = getValorTotalItens(getItensPermitidos(notaFiscal))
							.multiply(percentual.divide(new BigDecimal(100)));
					infAdFisco += " PERMITE O APROVEITAMENTO DO CREDITO DE ICMS NO VALOR DE R$ "
							+ valorCreditoIcms.setScale(2, RoundingMode.HALF_UP).toPlainString()
							+ " CORRESPONDENTE A ALIQUOTA DE " + percentual + "%, "
							+ "NOS TERMOS DO ARTIGO 23 DA LC 123";

				}
				log.info("infAdFisco [" + infAdFisco + "]");
			} else {
				// Also used for Simples emitters with no credit percentage or no eligible item.
				infAdFisco += " NAO GERA DIREITO A CREDITO FISCAL DE IPI E ICMS, NOS TERMOS DO ARTIGO 23 DA LC 123";
				log.info("infAdFisco [" + infAdFisco + "]");
			}
		}

		// A trailing space follows the fiscal text; the trim before setInfCpl removes it again.
		StringBuilder informacoesAdicionais = new StringBuilder();
		if (infAdFisco != null) {
			informacoesAdicionais.append(infAdFisco);
			informacoesAdicionais.append(" ");
		}

		// The built string is written back onto the note, replacing whatever complementary
		// information it held, and then read back; anything that reads the note afterwards sees
		// this text.
		notaFiscal.setInformacoesComplementares(informacoesAdicionais.toString());
		String dadosAdicionais = notaFiscal.getInformacoesComplementares();
		// Newlines become spaces and tabs are dropped so the text is a single line.
		if (StringUtils.isNotBlank(dadosAdicionais)) {
			dadosAdicionais = dadosAdicionais.replace("\n", " ");
			dadosAdicionais = dadosAdicionais.replace("\t", "");
		}
		log.info("infCpl [" + dadosAdicionais + "]");
		// An empty result, as for a non-Simples emitter, sets infCpl to null so the element is
		// omitted.
		infAdic.setInfCpl(StringUtils.isEmpty(dadosAdicionais) ? null : normalizarString(dadosAdicionais.trim()));

		// Each taxpayer observation becomes one obsCont entry; both branches return the same
		// object.
		if (notaFiscal.getObservacoesContribuinte() != null && !notaFiscal.getObservacoesContribuinte().isEmpty()) {
			for (IObservacaoDocumentoFiscal obs : notaFiscal.getObservacoesContribuinte()) {
				infAdic.getObsCont().add(getObsCont(obs));
			}
			return infAdic;
		} else {
			return infAdic;
		}

	}

	/**
	 * Returns null for OPERACAO_SEM_INTERMEDIADOR so no infIntermed element is produced; any other
	 * indicator sends the intermediary CNPJ and its normalized identifier.
	 */
	private TNFe.InfNFe.InfIntermed getInfIntermed(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto InfIntermed do JAXB...");
		if(notaFiscal.getIndicadorIntermediador().equals(IndicadorIntermediadorNotaEnum.OPERACAO_SEM_INTERMEDIADOR)) {
			return null;
		}

		TNFe.InfNFe.InfIntermed infIntermed = objFactory.createTNFeInfNFeInfIntermed();
		infIntermed.setCNPJ(notaFiscal.getCnpjIntermed());
		infIntermed.setIdCadIntTran(normalizarString(notaFiscal.getIdenticadorIntermed()));
		return infIntermed;
	}

	/**
	 * Copies the field name and text of one taxpayer observation, both normalized.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.InfAdic.ObsCont getObsCont(IObservacaoDocumentoFiscal obsContribuinte) {
		log.debug("Iniciando a conversão do objeto <ObsCont> do JAXB...");
		TNFe.InfNFe.InfAdic.ObsCont obsCont = objFactory.createTNFeInfNFeInfAdicObsCont();
		obsCont.setXCampo(normalizarString(obsContribuinte.getCampo()));
		obsCont.setXTexto(normalizarString(obsContribuinte.getTexto()));
		log.debug("Concuída a conversão do objeto <ObsCont> do JAXB.");
		return obsCont;
	}

	/**
	 * Fills the technical-responsible contact from SoftwareHouseEnum constants and adds the CSRT
	 * id and hash for the note's access key.
	 */
	private TInfRespTec getInfRespTec(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto TInfRespTec do JAXB...");
		TInfRespTec infRespTec = objFactory.createTInfRespTec();
		infRespTec.setCNPJ(SoftwareHouseEnum.CNPJ.getValue());
		infRespTec.setXContato(SoftwareHouseEnum.NOME_CONTATO.getValue());
		infRespTec.setEmail(SoftwareHouseEnum.EMAIL_CONTATO.getValue());
		infRespTec.setFone(SoftwareHouseEnum.TELEFONE_CONTATO.getValue());
		String chaveAcesso = notaFiscal.getChaveAcesso();
		// The CSRT text and its id both follow the configured environment, not the note's
		// tipoAmbiente: id 01 for homologation and 02 for any other environment.
		String csrt = configuracoes.getAmbiente().equals(AmbienteEnum.HOMOLOGACAO) ? "CSRT-HOMOLOGACAO-PLACEHOLDER" : "CSRT-PRODUCAO-PLACEHOLDER";
		// If hashing throws, the exception is only printed and the group is still returned, with
		// idCSRT set but without hashCSRT.
		try {
			infRespTec.setIdCSRT(configuracoes.getAmbiente().equals(AmbienteEnum.HOMOLOGACAO) ? "01" : "02");
			infRespTec.setHashCSRT(gerarHashCSRT(chaveAcesso, csrt));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return infRespTec;
	}
	
	 /**
	  * Hash = Base64 of SHA-1 over the UTF-8 bytes of the CSRT followed by the access key;
	  * swapping the two changes the result. SHA-1 gives 20 bytes, so the output is always 28
	  * characters ending in one '='.
	  */
	 public static String gerarHashCSRT(String chaveAcesso, String csrt) throws Exception {
	        String valorConcatenado = csrt + chaveAcesso;
	        MessageDigest digest = MessageDigest.getInstance("SHA-1");
	        byte[] hashBytes = digest.digest(valorConcatenado.getBytes("UTF-8"));  // Cria o hash SHA-1
	        String hashCSRTBase64 = Base64.getEncoder().encodeToString(hashBytes);  // Codifica em Base64
	        return hashCSRTBase64;
	    }

	/**
	 * Builds ide, the identification group: codes, dates, environment, destination type,
	 * contingency data and referenced documents.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Ide getIde(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto Ide do JAXB...");
		TNFe.InfNFe.Ide ide = objFactory.createTNFeInfNFeIde();
		// cUF and, below, cMunFG come from the emitter's municipality IBGE codes, not from the
		// configured state.
		ide.setCUF(notaFiscal.getEmitente().getMunicipio().getEstado().getCodigoIbge().toString());
		// cNF is left-padded to 8 digits, e.g. codigoNf 1234 becomes 00001234.
		ide.setCNF(preencherZeroEsquerda(notaFiscal.getCodigoNf().toString(), 8));
		// natOp uses the note's own nature description when present, otherwise the CFOP
		// description, and is then cut to its first 60 characters.
		String descNat =notaFiscal.getDescricaoNatureza() != null ? normalizarString(notaFiscal.getDescricaoNatureza()) : normalizarString(
				notaFiscal.getCfop().getDescricao());
		ide.setNatOp(descNat.length() > 60 ? descNat.substring(0, 60) : descNat);
		// The model is fixed at 55 here, in the voiding ID and in infInut.
		ide.setMod("55");
		ide.setSerie(notaFiscal.getSerie().toString());
		ide.setNNF(notaFiscal.getNumero().toString());
		// Emission date is always sent; the exit date only when the note has one.
		ide.setDhEmi(formatarDataUTC(notaFiscal.getDataEmissao()));
		if(notaFiscal.getDataHoraSaida() != null) {
			ide.setDhSaiEnt(formatarDataUTC(notaFiscal.getDataHoraSaida())); 
		}
		
		ide.setTpNF(notaFiscal.getTipoFaturamentoNota().getCodigo());
		ide.setCMunFG(notaFiscal.getEmitente().getMunicipio().getCodigoIbge().toString());
		ide.setTpImp(notaFiscal.getFormatoDanfe().getCodigo());
		// tpEmis is derived from the note's emission type together with the configured state by
		// TipoEmissaoNfeEnum.
		ide.setTpEmis(TipoEmissaoNfeEnum.getCodigoTipoEmissao(notaFiscal.getTipoEmissaoNota(), configuracoes.getUf()));
		// cDV is taken from a freshly generated access key: substring(43) keeps everything from
		// index 43 on, which for a 44-character key is only the final check digit.
		ide.setCDV(ConstrutorJaxbHelper.gerarChaveDeAcesso(notaFiscal.getChaveAcessoSemDV()).substring(43));
		ide.setTpAmb(notaFiscal.getTipoAmbiente().getCodigo());
		ide.setFinNFe(notaFiscal.getFinalidadeNota().getCodigo());
		
		// indIntermed is sent only when the note flags an intermediary and Helper accepts the
		// emission date against a cut-off, using the homologation flag set in getInfNFe.
		if(notaFiscal.isIdentificadorIntermediador() && Helper.isLiberadoNotaTecnica2020006(notaFiscal.getDataEmissao(), ambienteHomologacao, "04/04/2022")) {
			ide.setIndIntermed(notaFiscal.getIndicadorIntermediador().getCodigo());
		}
		// procEmi is fixed at 0 and verProc is the configured system version.
		ide.setProcEmi("0");
		ide.setVerProc(configuracoes.getVersaoSistema());
		// indFinal is 1 for a final consumer and 0 otherwise.
		ide.setIndFinal(notaFiscal.isConsumidorFinal() ? "1" : "0");
		ide.setIndPres(notaFiscal.getIndicadorPresenca().getCodigo());

		// Destination type: a face-to-face operation is always internal; otherwise it is foreign
		// if either party is abroad, internal when both states are equal, and interstate when they
		// differ.
		if(notaFiscal.getIndicadorPresenca().equals(IndicadorPresencaNotaEnum.OPERACAO_PRESENCIAL)) {
			ide.setIdDest(TipoOperacaoEnum.INTERNA.getCodigo());
		} else {
			// The note's delivery address wins over the recipient's registered municipality,
			// matching getDest and getEnderDest.
			IMunicipioDocumentoFiscal municipioDest =  notaFiscal.getEnderecoDestinatario() != null ? notaFiscal.getEnderecoDestinatario().getMunicipio() : notaFiscal.getDestinatario().getMunicipio();
			if (notaFiscal.getEmitente().isExterior() || municipioDest.getEstado().isExterior()) {
				ide.setIdDest(TipoOperacaoEnum.EXTERIOR.getCodigo());
			} else {
				if (notaFiscal.getEmitente().getMunicipio().getEstado().equals(municipioDest.getEstado())) {
					ide.setIdDest(TipoOperacaoEnum.INTERNA.getCodigo());
				} else {
					ide.setIdDest(TipoOperacaoEnum.INTERESTADUAL.getCodigo());
				}
			}
		}
		

		// Only contingency and SVC emissions get dhCont, which then needs getDataContingencia; the
		// justification is chosen by the raw tipoEmissao string, 3 or 6, and any other value
		// leaves xJust empty.
		if (notaFiscal.getTipoEmissaoNota().equals(TipoEmissaoNfeEnum.CONTINGENCIA) ||
				notaFiscal.getTipoEmissaoNota().equals(TipoEmissaoNfeEnum.SVC)) {
			ide.setDhCont(formatarDataUTC(notaFiscal.getDataContingencia()));
			if(notaFiscal.getTipoEmissao().equals("3")) {
				ide.setXJust("TRANSMITIDA EM CONTINGENCIA SCAN");
			}
			if(notaFiscal.getTipoEmissao().equals("6")) {
				ide.setXJust("TRANSMITIDA EM CONTINGENCIA SVC");
			}
		}
		// References are added only when the note reports referenced documents; getNFref may still
		// return an empty list.
		if (notaFiscal.isNotaFiscalComNotaReferenciada()) {
			ide.getNFref().addAll(getNFref(notaFiscal));
		}

		return ide;
	}

	/**
	 * Collects referenced documents: one NFref per referenced access key, then at most one NFref
	 * for the producer-rural references.
	 */
	private List<TNFe.InfNFe.Ide.NFref> getNFref(INotaFiscal notaFiscal) {
		List<TNFe.InfNFe.Ide.NFref> listaNFref  = Lists.newArrayList();
		log.info("Iniciando a converção do objeto NFref do JAXB...");
		TNFe.InfNFe.Ide.NFref nfRef = null;
		if(notaFiscal.getChavesAcessoReferenciadas() != null && !notaFiscal.getChavesAcessoReferenciadas().isEmpty()) {
			for (IChaveAcessoReferenciada chave : notaFiscal.getChavesAcessoReferenciadas()) {
				nfRef = objFactory.createTNFeInfNFeIdeNFref();
				nfRef.setRefNFe(chave.getChaveAcesso());
				listaNFref.add(nfRef);
			}

		}

		// For producer-rural references a single NFref is created before the loop and appended
		// once after it; each pass calls setRefNFP on that same object.
		if(notaFiscal.getNotasProdutorRuralReferenciadas() != null  && !notaFiscal.getNotasProdutorRuralReferenciadas().isEmpty()) {
			nfRef = objFactory.createTNFeInfNFeIdeNFref();
			for (INotaProdutorRuralReferenciada notaProdutor : notaFiscal.getNotasProdutorRuralReferenciadas()) {
				nfRef.setRefNFP(getRefNFP(notaProdutor));
			}
			listaNFref.add(nfRef);
		}else { 
			return listaNFref;
		}
		
		return listaNFref;
	}

	/**
	 * Maps one referenced producer-rural note; AAMM is the emission date formatted as two-digit
	 * year then two-digit month.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Ide.NFref.RefNFP getRefNFP(INotaProdutorRuralReferenciada notaProdutor) {
		log.info("Iniciando a converção do objeto RefNFP do JAXB...");
		br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Ide.NFref.RefNFP refNfp = objFactory.createTNFeInfNFeIdeNFrefRefNFP();
		refNfp.setAAMM(new SimpleDateFormat("yyMM").format(notaProdutor.getDataEmissaoNotaProdutor()));
		// An 11-character document is sent as CPF and any other length as CNPJ, without padding or
		// checking.
		if(notaProdutor.getCpfCnpjEmitente().length() == 11) {
			refNfp.setCPF(notaProdutor.getCpfCnpjEmitente());
		}else {
			refNfp.setCNPJ(notaProdutor.getCpfCnpjEmitente());
		}
		
		refNfp.setCUF(notaProdutor.getEstadoEmitente().getCodigoIbge().toString());
		refNfp.setMod(notaProdutor.getModelo().getCodigo());
		refNfp.setNNF(notaProdutor.getNumeroNotaProdutor().toString());
		refNfp.setSerie(normalizarString(notaProdutor.getSerieNotaProdutor()));
		// Exempt producers get the inherited isento value as IE; others send their normalized
		// registration.
		if(notaProdutor.isIsento()) {
			refNfp.setIE(isento);
		}else {
			refNfp.setIE(normalizarString(notaProdutor.getInscricaoEstadual()));
		}
		return refNfp;
	}

	/**
	 * Emitter: CNPJ straight from the record, name replaced in homologation, CRT from the
	 * configured regime rather than from the person record.
	 */
	private TNFe.InfNFe.Emit getEmit(IPessoaDocumentoFiscal emitente) {
		log.info("Iniciando a converção do objeto Emit do JAXB...");
		TNFe.InfNFe.Emit emit = objFactory.createTNFeInfNFeEmit();
		emit.setCNPJ(emitente.getCpfCnpj());
		emit.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(emitente.getRazaoSocial()));
		emit.setEnderEmit(getEnderEmit(emitente));
		emit.setCRT(configuracoes.getRegimeEmpresa().getCodigo());
		// IE follows the ICMS contribution class: contributors send their registration, exempt
		// ones the word ISENTO, and any other class sends the registration only when one exists.
		if (emitente.getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.CONTRIBUINTE)) {
			emit.setIE(emitente.getInscricaoEstadual());
		} else if (emitente.getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.ISENTO)) {
			emit.setIE("ISENTO");
		} else {
			if(emitente.getInscricaoEstadual() != null) {
				emit.setIE(emitente.getInscricaoEstadual());
			}else {
				emit.setIE(null);
			}
			
		}
		return emit;
	}

	/**
	 * Emitter address; the street number is trimmed, so a null number throws here, and the text
	 * fields are normalized.
	 */
	private TEnderEmi getEnderEmit(IPessoaDocumentoFiscal empresa) {
		log.info("Iniciando a converção do objeto TEnderEmi do JAXB...");
		TEnderEmi enderEmi = objFactory.createTEnderEmi();
		enderEmi.setXLgr(normalizarString(empresa.getEndereco()));
		enderEmi.setNro(empresa.getNumero().trim());
		enderEmi.setXBairro(normalizarString(empresa.getBairro()));
		enderEmi.setCMun(empresa.getMunicipio().getCodigoIbge().toString());
		enderEmi.setXMun(normalizarString(empresa.getMunicipio().getNome()));
		// UF goes through TUfEmi.fromValue, so the state's sigla must match one of that enum's
		// values.
		enderEmi.setUF(TUfEmi.fromValue(empresa.getMunicipio().getEstado().getSigla()));
		enderEmi.setCEP(empresa.getCep());
		// A null or whitespace-only complement is sent as null so no empty xCpl appears; otherwise
		// the original, untrimmed text is sent.
		enderEmi.setXCpl((empresa.getComplemento()!=null && !StringUtils.isEmpty(empresa.getComplemento().trim())) ? empresa.getComplemento() : null);
		// cPais is the BACEN code of the country linked to the emitter's state.
		enderEmi.setCPais(empresa.getMunicipio().getEstado().getPais().getCodigoBacen().toString());
		// The phone is sent only when non-blank and longer than 6 characters, so a 7-character
		// value goes out and a 6-character one does not.
		if(StringUtils.isNotBlank(empresa.getTelefone()) && empresa.getTelefone().length() >  6) {
			enderEmi.setFone(empresa.getTelefone());
		}
		return enderEmi;
	}
	
	/**
	 * Método para obter o Local para Retirada ou Entrega de mercadorias.
	 * 
	 * @param notaFiscal representa dados o documento fiscal e seus participantes. 
	 * @return TLocal com as informações de Retirada ou Entrega de mercadorias.
	 */
	private TLocal getLocalRetiradaEntrega(INotaFiscal notaFiscal) {
		// Nothing is built unless the note has a CPF/CNPJ for the unloading place; the null
		// returned then becomes the retirada or entrega element, which leaves it out.
		if (notaFiscal != null && notaFiscal.getCpfCnpjLocalDescarga() != null) {
			
			TLocal local = new TLocal();									  
			// Non-digits are stripped first, so punctuation in a masked document does not count
			// toward its length.
			String cpfCnpj = notaFiscal.getCpfCnpjLocalDescarga().replaceAll("\\D", ""); 
			
			// Up to 11 digits is treated as CPF and anything longer as CNPJ; a shorter or even
			// empty result still goes into CPF.
			if(cpfCnpj.length() <=  11) {//Caso de CPF que tem a menor quantidade de 11 caracteres.
				local.setCPF(cpfCnpj);
			}else {
				local.setCNPJ(cpfCnpj);
			}
			
			local.setXNome(notaFiscal.getRazaoSocialLocalDescarga());
			local.setXLgr(notaFiscal.getEnderecoLocalDescarga());
			local.setNro(notaFiscal.getNumeroLocalDescarga());
			local.setXBairro(notaFiscal.getBairroLocalDescarga());
			local.setCMun(notaFiscal.getCodigoIbgeMuncLocalDesc());
			local.setXMun(notaFiscal.getMunicipioLocalDescarga());
			// The UF text must match a TUf value, since it goes through TUf.fromValue.
			local.setUF(TUf.fromValue(notaFiscal.getUfLocalDescarga()));
			// CEP, phone and IE keep only their digits; blank ones become null and are omitted.
			local.setCEP(sanitizeString((notaFiscal.getCepLocalDescarga())));
			local.setFone(sanitizeString(notaFiscal.getTelefoneLocalDescarga()));
			local.setIE(sanitizeString(notaFiscal.getInscricaoEstLocalDescarga()));

			return local;

		} 
		return null;
	}
	
	/**
	 * Método genérico para remover da String os caracteres não numéricos.
	 * 
	 * @param value representa a String a ser tratada.
	 * @return String que foi limpa ou nulo caso seja vasio.
	 * 
	 */
	private String sanitizeString(String value) {
		// Returns null for null or blank input; otherwise removes every non-digit. A non-blank
		// value with no digits, such as "-", returns an empty string, not null.
		if(value != null && !value.trim().isEmpty()) {
			return value.replaceAll("\\D", "").trim();
		}
		return null;
	}

	/**
	 * Recipient: identification, name, ICMS indicator and IE, SUFRAMA registration and address.
	 */
	private TNFe.InfNFe.Dest getDest(INotaFiscal notafiscal) {
		log.info("Iniciando a converção do objeto Dest do JAXB...");
		IPessoaDocumentoFiscal destinatario = notafiscal.getDestinatario();
		TNFe.InfNFe.Dest dest = objFactory.createTNFeInfNFeDest();
		String cpfCnpj = destinatario.getCpfCnpj();
		
		// The note's delivery address, when present, decides whether the recipient is abroad; the
		// person's registered municipality is used otherwise.
		IMunicipioDocumentoFiscal municipioDestinatario = notafiscal.getEnderecoDestinatario() != null ?  notafiscal.getEnderecoDestinatario().getMunicipio() :  destinatario.getMunicipio();
		// Foreign recipients send idEstrangeiro instead of CPF/CNPJ, are marked non-contributor
		// and send no IE; the name falls back to the trade name when there is no corporate name.
		if(municipioDestinatario.getEstado().isExterior()) {
			dest.setCNPJ(null);
			dest.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(destinatario.getRazaoSocial() != null ? destinatario.getRazaoSocial() : destinatario.getNomeFantasia()));
			dest.setEnderDest(getEnderDest(notafiscal));
			dest.setIdEstrangeiro(destinatario.getIdentificacaoEstrangeira());
			dest.setIndIEDest(IdentificacaoContribuicaoICMSEnum.NAO_CONTRIBUINTE.getCodigoIndicador());
			dest.setIE(null);
	
		}else {
			// A legal entity with an 11-character document still goes in CPF, otherwise CNPJ;
			// natural persons always send CPF and use the trade name as xNome.
			if (destinatario.getTipoPessoa().equals(TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA)) {
				if(cpfCnpj.length() == 11) {
					dest.setCPF(cpfCnpj);
				}else {
					dest.setCNPJ(cpfCnpj);
				}
				
				dest.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(destinatario.getRazaoSocial()));
			} else {
				dest.setCPF(cpfCnpj);
				dest.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(destinatario.getNomeFantasia()));
			}
			// Contributors always send IE, taken from the delivery address when the note has one,
			// else from the person.
			if (destinatario.getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.CONTRIBUINTE)) {
				dest.setIndIEDest(destinatario.getIdentificacaoContribuicaoICMS().getCodigoIndicador());
				if(notafiscal.getEnderecoDestinatario() == null) {
					dest.setIE(destinatario.getInscricaoEstadual()); 
				}else {
					dest.setIE(notafiscal.getEnderecoDestinatario().getInscricaoEstadual());
				}
				
			} else if (destinatario.getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
				// Non-contributors send IE only when the person has a non-blank registration; the
				// value itself still comes from the delivery address if the note has one.
				dest.setIndIEDest(destinatario.getIdentificacaoContribuicaoICMS().getCodigoIndicador());
				if (destinatario.getInscricaoEstadual() != null &&
						!StringUtils.isEmpty(destinatario.getInscricaoEstadual().trim())) {
					if(notafiscal.getEnderecoDestinatario() == null) {
						dest.setIE(destinatario.getInscricaoEstadual());
					}else {
						dest.setIE(notafiscal.getEnderecoDestinatario().getInscricaoEstadual());
					}
				} else {
					dest.setIndIEDest(destinatario.getIdentificacaoContribuicaoICMS().getCodigoIndicador());
					dest.setIE(null);
				}				
			} else {
				// Any other class, exempt included, sends only the indicator and no IE.
				dest.setIndIEDest(destinatario.getIdentificacaoContribuicaoICMS().getCodigoIndicador());
				dest.setIE(null);
			}		
		}

		// SUFRAMA registration is added only when non-blank.
		if (StringUtils.isNotBlank(destinatario.getInscricaoSuframa())) {
			dest.setISUF(destinatario.getInscricaoSuframa());
		}

		// The address is built from the same note for every recipient type, foreign or domestic.
		dest.setEnderDest(getEnderDest(notafiscal));
		return dest;
	}

	/**
	 * Builds the recipient address from the note's delivery address when present, else from the
	 * recipient's registered address; both branches apply the same abroad rule.
	 */
	private TEndereco getEnderDest(INotaFiscal notafiscal) {
		log.info("Iniciando a converção do objeto TEndereco do JAXB...");
		IPessoaDocumentoFiscal destinatario = notafiscal.getDestinatario();
		TEndereco enderDest = objFactory.createTEndereco();
		if(notafiscal.getEnderecoDestinatario() != null) {
			IEnderecoPessoaDocumentoFiscal endereco  = notafiscal.getEnderecoDestinatario();
			enderDest.setXLgr(normalizarString(endereco.getEndereco()));
			enderDest.setNro(endereco.getNumero());
			enderDest.setXBairro(normalizarString(endereco.getBairro()));
			// Abroad: the fixed municipality code 9999999 is sent with no CEP, and cPais comes
			// from the state's country or is null when none is linked.
			if(endereco.getMunicipio().getEstado().isExterior()) {
				enderDest.setCMun("9999999");
				enderDest.setCPais(endereco.getMunicipio().getEstado().getPais() != null ? endereco.getMunicipio().getEstado().getPais().getCodigoBacen().toString() : null);
			}else {
				// Domestic: IBGE municipality code, CEP and the BACEN code of the state's country.
				enderDest.setCMun(endereco.getMunicipio().getCodigoIbge().toString());
				enderDest.setCEP(endereco.getCep());
				enderDest.setCPais(endereco.getMunicipio().getEstado().getPais().getCodigoBacen().toString());
				
			}
			
			// Blank complements are dropped, as in getEnderEmit.
			enderDest.setXCpl((endereco.getComplemento()!=null && !StringUtils.isEmpty(endereco.getComplemento().trim())) ? endereco.getComplemento() : null);
			enderDest.setXMun(normalizarString(endereco.getMunicipio().getNome()));
			enderDest.setUF(TUf.fromValue(endereco.getMunicipio().getEstado().getSigla()));
			
		}else {
			enderDest.setXLgr(normalizarString(destinatario.getEndereco()));
			enderDest.setNro(destinatario.getNumero());
			enderDest.setXBairro(normalizarString(destinatario.getBairro()));
			// Same abroad rule for the registered address, except that the country is read from
			// the person record rather than from the state.
			if(destinatario.getMunicipio().getEstado().isExterior()) {
				enderDest.setCMun("9999999");
				enderDest.setCPais(destinatario.getPais() != null ? destinatario.getPais().getCodigoBacen().toString() : null);
			}else {
				enderDest.setCMun(destinatario.getMunicipio().getCodigoIbge().toString());
				enderDest.setCEP(destinatario.getCep());
				enderDest.setCPais(destinatario.getMunicipio().getEstado().getPais().getCodigoBacen().toString());
			}
			enderDest.setXCpl((destinatario.getComplemento() != null && !StringUtils.isEmpty(destinatario.getComplemento().trim())) ? destinatario.getComplemento() : null);
			enderDest.setXMun(normalizarString(destinatario.getMunicipio().getNome()));
			enderDest.setUF(TUf.fromValue(destinatario.getMunicipio().getEstado().getSigla()));
		}
		return enderDest;
	}

	/**
	 * Turns each document into an autXML entry: more than 11 characters is a CNPJ, 1 to 11 a CPF,
	 * and an empty string is skipped because neither field gets set.
	 */
	private List<TNFe.InfNFe.AutXML> getListAutXML(List<String> cpfCnpj) {
		log.info("Iniciando a converção do objeto AutXML do JAXB...");
		List<TNFe.InfNFe.AutXML> listAutXML =  Lists.newArrayList();
		TNFe.InfNFe.AutXML autXml = null;
		for (String obj : cpfCnpj) {
			autXml =  objFactory.createTNFeInfNfeAutXML();
			if(obj.length() > 11) {
				autXml.setCNPJ(obj);
			}else if(obj.length() != 0) {
				autXml.setCPF(obj);
			}
			
			if(autXml.getCNPJ() != null || autXml.getCPF() != null) {
				listAutXML.add(autXml);
			}
		}
		return listAutXML;
	}

	/**
	 * Builds one det: item number, product, taxes, returned-IPI group and additional item text.
	 */
	private TNFe.InfNFe.Det getDet(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto Det do JAXB...");
		TNFe.InfNFe.Det det = objFactory.createTNFeInfNFeDet();
		// nItem is the item's stored position, not its index in the list.
		det.setNItem(String.valueOf(item.getPosicaoItem()));
		det.setProd(getProd(item));
		det.setImposto(getImposto(item));

		// impostoDevol is added only for return notes whose returned-IPI rate is above zero; the
		// rate is read only after the finality check passes, so items of other notes may leave it
		// null.
		if (FinalidadeNotaEnum.DEVOLUCAO_RETORNO.equals(item.getNotaFiscal().getFinalidadeNota())
				&& item.getAliquotaIpiDevolvido().compareTo(BigDecimal.ZERO) > 0) {
			det.setImpostoDevol(getImpostoDevolvido(item));
		}
		
		// Item text is sent on one line, with newlines turned into spaces.
		if (StringUtils.isNotBlank(item.getInfAdicional())) {
			det.setInfAdProd(normalizarString(item.getInfAdicional().replace("\n", " ")));
		}

		return det;
	}
	/**
	 * Returned-IPI group: returned percentage plus the IPI value from getIpiDevol.
	 */
	private TNFe.InfNFe.Det.ImpostoDevol getImpostoDevolvido(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ImpostoDevol do JAXB...");
		TNFe.InfNFe.Det.ImpostoDevol impostoDevol = objFactory.createTNFeInfNFeDetImpostoDevol();
		impostoDevol.setPDevol(formatarBigDecimal(item.getAliquotaIpiDevolvido()));
		impostoDevol.setIPI(getIpiDevol(item));
		return impostoDevol;
	}
	
	/**
	 * Holds only the item's returned IPI value.
	 */
	private TNFe.InfNFe.Det.ImpostoDevol.IPI getIpiDevol(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto IPI do JAXB...");
		TNFe.InfNFe.Det.ImpostoDevol.IPI ipiDevol = objFactory.createTNFeInfNFeDetImpostoDevolIpi();
		ipiDevol.setVIPIDevol(formatarBigDecimal(item.getValorIpiDevolvido()));
		return ipiDevol;
	}

	/**
	 * Builds prod. Several fields start from commercial values and are overridden further down, so
	 * the order of the blocks matters.
	 */
	private TNFe.InfNFe.Det.Prod getProd(IItemNotaFiscal item) {
		TNFe.InfNFe.Det.Prod prod = objFactory.createTNFeInfNFeDetProd();
		TNFe.InfNFe.Det.Prod.Med prodMed = objFactory.createTNFeInfNFeDetProdMed();
		TNFe.InfNFe.Det.Prod.Rastro prodRastro = objFactory.createTNFeInfNFeDetProdRastro();
		prod.setCProd(normalizarString(item.getProduto().getCodigoProduto().trim()));

		// A non-blank EAN that passes isEanValido is sent trimmed; a blank code or one with a
		// wrong check digit becomes SEM GTIN.
		if (!(StringUtils.isBlank(item.getProduto().getCodigoEanComercial())) && isEanValido(item.getProduto().getCodigoEanComercial())) {
			prod.setCEAN(normalizarString(item.getProduto().getCodigoEanComercial().trim()));
		}else {
			prod.setCEAN("SEM GTIN");
		}
		
		prod.setXProd(normalizarString(item.getDescricaoProduto().trim()));
		prod.setNCM(item.getProduto().getNcm().trim());
		
		if (StringUtils.isNotBlank(item.getProduto().getNumeroExcecaoNcm())) {
			prod.setEXTIPI(item.getProduto().getNumeroExcecaoNcm());
		}
		// CFOP is per item, not the note's CFOP used for natOp.
		prod.setCFOP(item.getCfop().getCodigo());
		prod.setUCom(normalizarString(item.getProduto().getUnidadeComercial()));
		// qTrib and vUnTrib first copy the commercial quantity and unit price; the
		// differentiated-taxation block below may replace them.
		prod.setQCom(formatarBigDecimalQuatroCasas(item.getQuantidade()));
		prod.setQTrib(formatarBigDecimalQuatroCasas(item.getQuantidade()));
		// Unit prices use a scale of 10 through the inherited formatarBigDecimalForScale.
		prod.setVUnCom(formatarBigDecimalForScale(item.getValorUnitario(), 10));
		prod.setVProd(formatarBigDecimal(item.getValorTotal()));
		prod.setVUnTrib(formatarBigDecimalForScale(item.getValorUnitario(), 10));
		
		// The medicine group is added only when maximum price, ANVISA code and exemption reason
		// are all present; the reason is sent only when the code is the literal ISENTO.
		if(item.getPrecoMaximoConsumidorAnvisa() != null &&
				item.getCodigoProdutoAnvisa() != null &&
				item.getMotivoInsencaoAnvisa() != null) {
			prodMed.setvPMC(formatarBigDecimal(item.getPrecoMaximoConsumidorAnvisa()));
			prodMed.setcProdANVISA(item.getCodigoProdutoAnvisa());

			if (prodMed.getcProdANVISA().equals("ISENTO")) {
				prodMed.setxMotivoIsencao(item.getMotivoInsencaoAnvisa());
			}
			prod.getMed().add(prodMed);
		}
		
		// The traceability group is added whenever the item has a lot number; fabrication and
		// expiry dates are formatted yyyy-MM-dd and sent only when present.
		if(prodRastro != null && item.getNumeroLote() != null && item.getNumeroLote() != null) {
			prodRastro.setCAgreg(item.getCodigoAgregacao());
			prodRastro.setNLote(item.getNumeroLote());
			prodRastro.setQLote(item.getQuantidadeLote());
			SimpleDateFormat formatarDataParaString = new SimpleDateFormat("yyyy-MM-dd");
			if(item.getDataFabricacaoProdMedicamento() != null) {
				prodRastro.setDFab(formatarDataParaString.format(item.getDataFabricacaoProdMedicamento()));
			}
			if(item.getDataValidadeProdMedicamento() != null) {
				prodRastro.setDVal(formatarDataParaString.format(item.getDataValidadeProdMedicamento()));
			}
			prod.getRastro().add(prodRastro);
		}
			
		// Differentiated taxation: the tax EAN falls back to SEM GTIN and the tax unit to the
		// commercial unit, and the tax quantity and unit value replace the commercial copies only
		// when the item supplies them.
		if (item.getProduto().isTributacaoDiferenciada()) {
			prod.setCEANTrib(StringUtils.isNotBlank(item.getProduto().getCodigoEanTributado()) ? item.getProduto().getCodigoEanTributado() : "SEM GTIN");
			prod.setUTrib(StringUtils.isNotBlank(item.getProduto().getUnidadeTributado()) ?
					normalizarString(item.getProduto().getUnidadeTributado()) :
					normalizarString(item.getProduto().getUnidadeComercial()));
			if (item.getQuantidadeTributada() != null) {
				prod.setQTrib(formatarBigDecimalQuatroCasas(item.getQuantidadeTributada()));
			}
			if (item.getValorUnitarioTributado() != null) {
				prod.setVUnTrib(formatarBigDecimalForScale(item.getValorUnitarioTributado(), 10));
			}
		} else {
			// Otherwise the tax EAN follows the same check as the commercial EAN and the tax unit
			// is the commercial unit.
			if (!StringUtils.isBlank(item.getProduto().getCodigoEanComercial()) && isEanValido(item.getProduto().getCodigoEanComercial())) {
			prod.setCEANTrib(item.getProduto().getCodigoEanComercial().trim());				
			}else {
			prod.setCEANTrib("SEM GTIN");
			}
			prod.setUTrib(normalizarString(item.getProduto().getUnidadeComercial()));
			
		}

		// Freight, other expenses and insurance are each sent only when greater than zero.
		if (item.getValorFrete() != null && item.getValorFrete().compareTo(BigDecimal.ZERO) > 0) {
			prod.setVFrete(formatarBigDecimal(item.getValorFrete()));
		}

		if (item.getValorTotalOutros() != null && item.getValorTotalOutros().compareTo(BigDecimal.ZERO) > 0) {
			prod.setVOutro(formatarBigDecimal(item.getValorTotalOutros()));
		}

		if (item.getValorSeguro() != null && item.getValorSeguro().compareTo(BigDecimal.ZERO) > 0) {
			prod.setVSeg(formatarBigDecimal(item.getValorSeguro()));
		}
		
		// A positive term discount wins; the plain discount is used only when there is no positive
		// term discount. Example: term 5.00 and plain 3.00 sends 5.00.
		if(item.getValorDescontoPrazo() != null && item.getValorDescontoPrazo().compareTo(BigDecimal.ZERO)  > 0) {
			prod.setVDesc(formatarBigDecimal(item.getValorDescontoPrazo()));
			
		} else if(item.getValorDesconto() != null && item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
			prod.setVDesc(formatarBigDecimal(item.getValorDesconto()));
		}

		// Every item is flagged with indTot 1.
		prod.setIndTot("1");
		
		// Each import declaration becomes one DI and each export declaration one detExport.
		if(item.getDeclaracoesImportacao() != null && !item.getDeclaracoesImportacao().isEmpty()) {
			for (IDeclaracaoImportacaoNotaFiscal declaracaoImportacao : item.getDeclaracoesImportacao()) {
				prod.getDI().add(getDeclaracaoImportacao(declaracaoImportacao));
			}
		}
		
		if(item.getDeclaracoesExportacao() != null && !item.getDeclaracoesExportacao().isEmpty()) {
			for (IDeclaracaoExportacaoNotaFiscal exportacao : item.getDeclaracoesExportacao()) {
				prod.getDetExport().add(getDetExportacao(exportacao));
			}
		}
		
		// Fuel data is added only for petroleum derivatives and reads the product's fuel record.
		if (item.getProduto().isDerivadoPetroleo()) {
			prod.setComb(getComb(item.getProduto().getCombustivel()));
		}
		
		// cBenef is sent only by regimes other than Simples Nacional: the item's code when
		// present, else SEM CBENEF when the ICMS code is 90, else nothing.
		if(!RegimeTributarioEnum.isSimplesNacional(configuracoes.getRegimeEmpresa())){
			if (StringUtils.isNotBlank(item.getCodigoBeneficioFiscal())) {
				prod.setCBenef(item.getCodigoBeneficioFiscal());
			} else if (item.getCodigoCstIcms().getCodigo().equals("90")) {
				prod.setCBenef("SEM CBENEF");
			}
		}

		// CEST goes out for CSTs 10, 30, 60, 70 and CSOSNs 201, 202, 203 and 500, and for 90/900
		// only when the destination ST value is positive; that value must be non-null for those
		// two codes.
		if(
				(Arrays.asList("10", "30", "60", "70", "201", "202", "203","500").contains(item.getCodigoCstIcms().getCodigo()))
						|| (Arrays.asList("90", "900").contains(item.getCodigoCstIcms().getCodigo())
						&& item.getValorIcmsSTDest().compareTo(BigDecimal.ZERO) > 0)){
			prod.setCEST(normalizarString(item.getProduto().getCest()));
		}

		// Relevant-scale items always send CEST and indEscala; the manufacturer CNPJ is added only
		// when production is not at relevant scale (NAO).
		if(item.isIndicadorEscalaRelevante()) {
			prod.setCEST(normalizarString(item.getProduto().getCest()));
			prod.setIndEscala(item.getProducaoEscalaRelevante().getCodigo());
			if(item.getProducaoEscalaRelevante().equals(ProducaoEscalaRelevanteEnum.NAO)){
				prod.setCNPJFab(normalizarString(item.getCnpjFabricante()));
			}
		}
		
		// When a purchase order is present its item number must be set too, since it is converted
		// with toString.
		if(StringUtils.isNotBlank(item.getNumeroPedido())) {
			prod.setXPed(normalizarString(item.getNumeroPedido()));
			prod.setNItemPed(item.getNumeroItemPedido().toString());
		}

		return prod;
	}

	/**
	 * Fuel group: codes, consumption UF and the three gas percentages at four places; vPart is
	 * sent only for the single ANP code compared below.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Prod.Comb getComb(ICombustivelDocumentoFiscal combustivel) {
		log.info("Iniciando a converção do objeto Comb do JAXB...");
		TNFe.InfNFe.Det.Prod.Comb comb = objFactory.createTNFeInfNFeDetProdComb();
		comb.setCODIF(normalizarString(combustivel.getCodigoCodif()));
		comb.setCProdANP(normalizarString(combustivel.getCodigoAnp()));   
		comb.setUFCons(TUf.fromValue(combustivel.getEstadoConsumo().getSigla()));
		comb.setDescANP(normalizarString(combustivel.getDescricaoProdutoANP()));
		comb.setPGLP(formatarBigDecimalQuatroCasas(combustivel.getMargemGasDerivadoPetroleo()));
		comb.setPGNn(formatarBigDecimalQuatroCasas(combustivel.getMargemGasNaturalNatiocnal()));
		comb.setPGNi(formatarBigDecimalQuatroCasas(combustivel.getMargemGasNaturalInternacional()));
		if ("210203001".equals(combustivel.getCodigoAnp())) {
			comb.setVPart(formatarBigDecimal(combustivel.getValorPartidaGlp()));
		}
		return comb;
	}

	/**
	 * Import declaration: exporter, intermediation, transport route, dates, number, clearance UF
	 * and place, plus its additions.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Prod.DI getDeclaracaoImportacao(IDeclaracaoImportacaoNotaFiscal declaracaoImportacao) {
		log.info("Iniciando a converção do objeto DI do JAXB...");
		TNFe.InfNFe.Det.Prod.DI declaracao = objFactory.createTNFeInfNFeDetProdDI();
		declaracao.setCExportador(declaracaoImportacao.getCodigoExportador());
		declaracao.setTpIntermedio(declaracaoImportacao.getIntermediacao().getCodigo());
		declaracao.setTpViaTransp(declaracaoImportacao.getViaTransporteInternacional().getCodigo());
		declaracao.setDDesemb(formatarData(declaracaoImportacao.getDataDesembraco()));
		declaracao.setDDI(formatarData(declaracaoImportacao.getDataRegistroDI()));
		declaracao.setNDI(declaracaoImportacao.getNumeroDocumentoDI());
		declaracao.setUFDesemb(TUfEmi.fromValue(declaracaoImportacao.getEstadoDesembaraco().getSigla()));
		declaracao.setXLocDesemb(normalizarString(declaracaoImportacao.getLocalDesembaraco()));
		// vAFRMM is sent only for maritime transport.
		if(declaracaoImportacao.getViaTransporteInternacional().equals(ViaTransporteInternacionalNotaEnum.MARITIMA)) {
			declaracao.setVAFRMM(formatarBigDecimal(declaracaoImportacao.getValorAFRMM()));
		}

		// Each addition becomes one adi; both branches return the same object.
		if(declaracaoImportacao.getAdicoes() != null && !declaracaoImportacao.getAdicoes().isEmpty()) {
			for (IAdicaoImportacaoNota adicao: declaracaoImportacao.getAdicoes()) {
				declaracao.getAdi().add(getAdicao(adicao));
			}
			return declaracao;
		} else {
			return declaracao;
		}
	}
	
	/**
	 * One addition: manufacturer code, addition number, item sequence and discount.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Prod.DI.Adi getAdicao(IAdicaoImportacaoNota adicao) {
		log.info("Iniciando a converção do objeto Adi do JAXB...");
		TNFe.InfNFe.Det.Prod.DI.Adi adi = objFactory.createTNFeInfNFeDetProdDIAdi();
		adi.setCFabricante(adicao.getCodigoFabricante());
		adi.setNAdicao(adicao.getNumeroAdicao());
		adi.setNSeqAdic(adicao.getNumeroSequencialItem());		
		adi.setVDescDI(formatarBigDecimal(adicao.getValorDesconto()));
		return adi;
	}
	/**
	 * Drawback number when present, and the indirect-export group only for indirect exports.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Prod.DetExport getDetExportacao(IDeclaracaoExportacaoNotaFiscal exportacao) {
		log.info("Iniciando a converção do objeto DetExport do JAXB...");
		TNFe.InfNFe.Det.Prod.DetExport detExport = objFactory.createTNFeInfNFeDetProdDetExport();
		if(exportacao.getNumeroDrawback() != null) {
			detExport.setNDraw(exportacao.getNumeroDrawback());
		} 
		if(exportacao.isExportacaoIndireta()) {
			detExport.setExportInd(getExportacaoIndireta(exportacao));
		}
		return detExport;
	}
	
	/**
	 * Indirect export: registration number converted with toString, access key of the export note,
	 * and exported quantity.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Prod.DetExport.ExportInd getExportacaoIndireta(IDeclaracaoExportacaoNotaFiscal exportacao) {
		log.info("Iniciando a converção do objeto ExportInd do JAXB...");
		TNFe.InfNFe.Det.Prod.DetExport.ExportInd exportInd = objFactory.createTNFeInfNFeDetProdDetExportExportInd();
		exportInd.setNRE(exportacao.getNumeroExportacao().toString());
		exportInd.setChNFe(exportacao.getChaveAcessoNfeExportacao());
		exportInd.setQExport(formatarBigDecimalQuatroCasas(exportacao.getQuantidadeExportado()));
		return exportInd;
	}
	
	/**
	 * Builds imposto: ICMS always, IPI unless the preference suppresses it, PIS and COFINS, the
	 * approximate total tax, and II and interstate partition when their conditions hold.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto getImposto(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto Imposto do JAXB...");
		TNFe.InfNFe.Det.Imposto imposto = objFactory.createTNFeInfNFeDetImposto();
		imposto.setICMS(getIcms(item));
		
		// With getPreferenciaNaoEnviarIpiProduto true no IPI group is sent, and the PIS and COFINS
		// builders also send a zero base.
		if (!configuracoes.getPreferenciaNaoEnviarIpiProduto()) {
			imposto.setIPI(getIpi(item));
		}
		
		imposto.setPIS(getPis(item));
		imposto.setCOFINS(getCofins(item));
		// vTotTrib is the sum of the item's six tax values, each rounded first, from
		// getVlTotTribItem.
		imposto.setvTotTrib(formatarBigDecimal(getVlTotTribItem(item)));
		// II is added whenever the recipient is abroad; getII then needs the item's import
		// declarations to be non-null.
		if (item.getNotaFiscal().getDestinatario().isExterior()) {
			imposto.setII(getII(item));
		}
		
		// ICMSUFDest needs a partition item, a non-contributor recipient and a regime other than
		// SIMPLES_NACIONAL, compared with equals against that single value rather than through
		// isSimplesNacional.
		if (item.isItemNotaComIcmsPartilha() 
				&& item.getNotaFiscal().getDestinatario().getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.NAO_CONTRIBUINTE)
				&& !configuracoes.getRegimeEmpresa().equals(RegimeTributarioEnum.SIMPLES_NACIONAL)) {
			imposto.setICMSUFDest(getIcmsUfDest(item));
		}
		
		return imposto;
	}

	/**
	 * Adds ICMS, destination ST, retained ST, IPI, PIS and COFINS after rounding each to two
	 * places. Example: 18.00 + 0 + 0 + 5.00 + 1.65 + 7.60 = 32.25.
	 */
	private BigDecimal getVlTotTribItem(IItemNotaFiscal item) {
		BigDecimal vlTotalTribItem = BigDecimal.ZERO;
		List<BigDecimal> vlsImpostos = Arrays.asList(
			item.getValorIcms(),
			item.getValorIcmsSTDest(),
			item.getValorIcmsSTRet(),
			item.getValorIpi(),
			item.getValorPis(),
			item.getValorCofins()
		);
		for(BigDecimal vlImposto : vlsImpostos) {
			vlTotalTribItem = vlTotalTribItem.add(NumericHelper.arredondarDuasCasas(vlImposto));
		}
		return vlTotalTribItem;
	}

	/**
	 * Interstate partition values, each copied from the item through formatarBigDecimal with no
	 * computation here.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMSUFDest getIcmsUfDest(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMSUFDest do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMSUFDest icmsUfDest = objFactory.createTNFeInfNFeDetImpostoICMSUFDest();
		icmsUfDest.setVBCUFDest(formatarBigDecimal(item.getValorBCIcmsUfDest()));
		icmsUfDest.setPFCPUFDest(formatarBigDecimal(item.getPercFCPUfDest()));
		icmsUfDest.setPICMSUFDest(formatarBigDecimal(item.getAliquotaInternaUfDest()));
		icmsUfDest.setPICMSInter(formatarBigDecimal(item.getAliquotaIcmsInter()));
		icmsUfDest.setPICMSInterPart(formatarBigDecimal(item.getPercIcmsInterPart()));
		icmsUfDest.setVFCPUFDest(formatarBigDecimal(item.getValorFcpDest()));
		icmsUfDest.setVICMSUFDest(formatarBigDecimal(item.getValorIcmsUfDest()));
		icmsUfDest.setVICMSUFRemet(formatarBigDecimal(item.getValorIcmsUfRemet()));
		icmsUfDest.setVBCFCPUFDest(formatarBigDecimal(item.getValorBCFcpUfDest()));
		return icmsUfDest;
	}
	
	/**
	 * Sums base, customs expenses, II and IOF over all of the item's import declarations; an empty
	 * list gives four zeros.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.II getII(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto II do JAXB...");
		TNFe.InfNFe.Det.Imposto.II imposto = objFactory.createTNFeInfNFeDetImpostoII();
		BigDecimal valorBaseCalculo = BigDecimal.ZERO;
		BigDecimal valorDespesaAduaneira = BigDecimal.ZERO;
		BigDecimal valorII = BigDecimal.ZERO;
		BigDecimal valorIof = BigDecimal.ZERO;
		
		for (IDeclaracaoImportacaoNotaFiscal di : item.getDeclaracoesImportacao()) {
			valorBaseCalculo = valorBaseCalculo.add(di.getValorBaseCalculo());
			valorDespesaAduaneira = valorDespesaAduaneira.add(di.getValorDespesaAduaneira());
			valorII = valorII.add(di.getValorII());
			valorIof = valorIof.add(di.getValorIOF());
		}
		
		imposto.setVBC(formatarBigDecimal(valorBaseCalculo));
		imposto.setVDespAdu(formatarBigDecimal(valorDespesaAduaneira));
		imposto.setVII(formatarBigDecimal(valorII));
		imposto.setVIOF(formatarBigDecimal(valorIof));
		return imposto;
	}

	/**
	 * Picks exactly one ICMS subgroup from the item's CST/CSOSN. Codes that share a layout share a
	 * builder (40/41/50, 102/103/300/400, 202/203), and an unmatched code falls back to ICMS00.
	 */
	private TNFe.InfNFe.Det.Imposto.ICMS getIcms(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS icms = objFactory.createTNFeInfNFeDetImpostoICMS();
		switch (item.getCodigoCstIcms()) {
		case CST_00:
			icms.setICMS00(getIcms00(item));
			break;
		case CST_02:
			icms.setIcms02(getIcms02(item));
			break;
		case CST_10:
			icms.setICMS10(getIcms10(item));
			break;
		case CST_15:
			icms.setIcms15(getIcms15(item));
			break;
		case CST_20:
			icms.setICMS20(getIcms20(item));
			break;
		case CST_30:
			icms.setICMS30(getIcms30(item));
			break;
		case CST_40:
		case CST_41:
		case CST_50:
			icms.setICMS40(getIcms40(item));
			break;
		case CST_51:
			icms.setICMS51(getIcms51(item));
			break;
		case CST_53:
			icms.setIcms53(getIcms53(item));
			break;
		// CST 60 for a petroleum product whose ANP code is an interstate pass-through code uses
		// the ICMSST group; every other CST 60 item uses ICMS60.
		case CST_60:
			if (item.getProduto().isDerivadoPetroleo() && 
					ICombustivelDocumentoFiscal.isCodigoAnpRepasseInterestadual(item.getProduto()
							.getCombustivel().getCodigoAnp())) {
				icms.setICMSST(getIcmsSt(item));
			} else {
				icms.setICMS60(getIcms60(item));
			}			
			break;
		case CST_61:
			icms.setIcms61(getIcms61(item));
			break;
		case CST_70:
			icms.setICMS70(getIcms70(item));
			break;
		case CST_90:
			icms.setICMS90(getIcms90(item));
			break;
		case CSOSN_101:
			icms.setICMSSN101(getIcmssn101(item));
			break;
		case CSOSN_102:
		case CSOSN_103:
		case CSOSN_300:
		case CSOSN_400:
			icms.setICMSSN102(getIcmssn102(item));
			break;
		case CSOSN_201:
			icms.setICMSSN201(getIcmssn201(item));
			break;
		case CSOSN_202:
		case CSOSN_203:
			icms.setICMSSN202(getIcmssn202(item));
			break;
		case CSOSN_500:
			icms.setICMSSN500(getIcmssn500(item));
			break;
		case CSOSN_900:
			icms.setICMSSN900(getIcmssn900(item));
			break;
		default:
			icms.setICMS00(getIcms00(item));
			break;
		}
		return icms;
	}

	/**
	 * CST 00: base, rate and value straight from the item, with modBC fixed at 3; the FCP fields
	 * become null when zero and are then omitted.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 getIcms00(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS00 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms00 = objFactory.createTNFeInfNFeDetImpostoICMSICMS00();
		icms00.setCST("00");
		icms00.setModBC("3");
		icms00.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icms00.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
		icms00.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
		icms00.setVICMS(formatarBigDecimal(item.getValorIcms()));
		icms00.setPFCP(formatarBigDecimalNullIfZero(item.getPercentualFcp()));
		icms00.setVFCP(formatarBigDecimalNullIfZero(item.getValorFcp()));
		return icms00;
	}
	
	/**
	 * CST 02. For petroleum products the monophasic value is the fixed ad rem rate times the
	 * quantity. Example: 50 units give 1.2371 × 50 = 61.855, sent as 61.86 after HALF_EVEN
	 * rounding, with the quantity sent at scale 4.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS02 getIcms02(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS02 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS02 icms02 = objFactory.createTNFeInfNFeDetImpostoICMSICMS02();
		icms02.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icms02.setCst(item.getCodigoCstIcms().getCodigo());
		
		if (item.getProduto().isDerivadoPetroleo()) {
			// new BigDecimal(double) keeps the double's full binary expansion rather than the four
			// written digits, which is why both the rate and the product are rescaled before
			// output.
			BigDecimal adRemICMS = new BigDecimal(1.2371);
			BigDecimal vlrIcmsMono = adRemICMS.multiply(item.getQuantidade());
			// setScale(4) without a rounding mode throws ArithmeticException if the quantity has
			// more than four decimal places.
			icms02.setqBCMono(item.getQuantidade().setScale(4).toString());
			icms02.setAdRemICMS(adRemICMS.setScale(4, RoundingMode.HALF_EVEN).toString());
			icms02.setvICMSMono(vlrIcmsMono.setScale(2, RoundingMode.HALF_EVEN).toString());
		}
		
		return icms02;
	}

	/**
	 * CST 10: own ICMS plus ST. The ST block is filled only when a base modality is set, and
	 * pMVAST only for the MVA modality.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 getIcms10(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS10 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms10 = objFactory.createTNFeInfNFeDetImpostoICMSICMS10();
		icms10.setCST("10");
		icms10.setModBC("3");
		icms10.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		// The ICMS base here is total minus discount (null taken as zero), not getBaseCalcIcms.
		icms10.setVBC(formatarBigDecimal(item.getValorTotal().subtract(item.getValorDesconto() != null ? item.getValorDesconto() : BigDecimal.ZERO)));
		
		if (item.getModalidadeBaseCalculo() != null) {
			icms10.setVBCST(formatarBigDecimal(item.getValorBCST()));
			icms10.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
			icms10.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsSTDestino()));
			icms10.setVICMSST(formatarBigDecimal(item.getValorIcmsSTDest()));
			if (item.getModalidadeBaseCalculo().equals(ModalidadeBaseCalculoIcmsSTEnum.MARGEM_VALOR_AGREGADO)) {
				icms10.setPMVAST(formatarBigDecimalQuatroCasas(item.getAliquotaMva()));
			}
		}

		icms10.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
		icms10.setVICMS(formatarBigDecimal(item.getValorIcms()));

		// FCP-ST fields become null when zero, so they are omitted.
		icms10.setVBCFCPST(formatarBigDecimalNullIfZero(item.getBaseCalculoFcpST()));
		icms10.setPFCPST(formatarBigDecimalNullIfZero(item.getPercentualFcpST()));
		icms10.setVFCPST(formatarBigDecimalNullIfZero(item.getValorFcpST()));
		return icms10;
	}

	/**
	 * CST 15: same monophasic value as CST 02; for petroleum products the retained fields are sent
	 * as 0.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS15 getIcms15(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS15 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS15 icms15 = objFactory.createTNFeInfNFeDetImpostoICMSICMS15();
		icms15.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icms15.setCST(item.getCodigoCstIcms().getCodigo());
		
		if (item.getProduto().isDerivadoPetroleo()) {
			BigDecimal adRemICMS = new BigDecimal(1.2371);
			BigDecimal vlrIcmsMono = adRemICMS.multiply(item.getQuantidade());
			icms15.setqBCMono(item.getQuantidade().setScale(4).toString());
			icms15.setAdRemICMS(adRemICMS.setScale(4, RoundingMode.HALF_EVEN).toString());
			icms15.setvICMSMono(vlrIcmsMono.setScale(2, RoundingMode.HALF_EVEN).toString());
			// The retained quantity, rate and value are the plain text of BigDecimal.ZERO, not
			// rescaled like the fields above.
			icms15.setqBCMonoReten(BigDecimal.ZERO.toString());
			icms15.setAdRemICMSReten(BigDecimal.ZERO.toString());
			icms15.setvICMSMonoReten(BigDecimal.ZERO.toString());
		}
		
		return icms15;
	}
	
	/**
	 * CST 20: ICMS base reduced by the item's reduction percentage, computed here.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 getIcms20(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS20 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 icms20 = objFactory.createTNFeInfNFeDetImpostoICMSICMS20();
		icms20.setCST("20");
		icms20.setModBC("3");

		icms20.setPRedBC(formatarBigDecimalQuatroCasas(item.getPercentualRedBCIcms()));

		BigDecimal baseCalculo = null;
		BigDecimal valorLiquido = null;
		// Net value = total minus discount, with a null discount taken as zero. With a reduction
		// the base is net × (1 − reduction / 100): total 1000.00, discount 100.00 and reduction 20
		// give 900 − 180 = 720.00.
		valorLiquido = item.getValorTotal().subtract(item.getValorDesconto() != null ? item.getValorDesconto() : BigDecimal.ZERO);
		if (item.getPercentualRedBCIcms() != null) {
			baseCalculo = valorLiquido.subtract(valorLiquido.multiply(item.getPercentualRedBCIcms()
					.divide(new BigDecimal("100.00"))));
		} else {
			// Without a reduction the base is the gross total, with no discount subtracted.
			baseCalculo = item.getValorTotal();
		}

		icms20.setVBC(formatarBigDecimal(baseCalculo));
		icms20.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
		icms20.setVICMS(formatarBigDecimal((item.getValorIcms())));
		icms20.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());

		// Relief value and reason are sent only when the reason is not SEM_DESONERACAO; the reason
		// must be set, since a null one would reach getCodigo.
		if (!MotivoDesoneracaoIcmsEnum.SEM_DESONERACAO.equals(item.getMotivoDesoneracaoIcms())){
			icms20.setVICMSDeson(formatarBigDecimal(item.getValorDesoneracaoIcms()));
			icms20.setMotDesICMS(item.getMotivoDesoneracaoIcms().getCodigo());
		}

		icms20.setVBCFCP(formatarBigDecimalNullIfZero(item.getBaseCalculoFcp()));
		icms20.setPFCP(formatarBigDecimalNullIfZero(item.getPercentualFcp()));
		icms20.setVFCP(formatarBigDecimalNullIfZero(item.getValorFcp()));

		return icms20;
	}

	/**
	 * CST 30: ST only, no own ICMS; the ST block and relief follow the same rules as CST 10 and
	 * 20.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 getIcms30(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS30 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 icms30 = objFactory.createTNFeInfNFeDetImpostoICMSICMS30();
		icms30.setCST("30");
		icms30.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		
		if (item.getModalidadeBaseCalculo() != null) {
			icms30.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
			icms30.setVBCST(formatarBigDecimal(item.getValorBCST()));
			icms30.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsSTDestino()));
			icms30.setVICMSST(formatarBigDecimal(item.getValorIcmsSTDest()));
			if (item.getModalidadeBaseCalculo().equals(ModalidadeBaseCalculoIcmsSTEnum.MARGEM_VALOR_AGREGADO)) {
				icms30.setPMVAST(formatarBigDecimalQuatroCasas(item.getAliquotaMva()));
			}
		}

		if (!MotivoDesoneracaoIcmsEnum.SEM_DESONERACAO.equals(item.getMotivoDesoneracaoIcms())){
			icms30.setVICMSDeson(formatarBigDecimal(item.getValorDesoneracaoIcms()));
			icms30.setMotDesICMS(item.getMotivoDesoneracaoIcms().getCodigo());
		}

		icms30.setVBCFCPST(formatarBigDecimalNullIfZero(item.getBaseCalculoFcpST()));
		icms30.setPFCPST(formatarBigDecimalNullIfZero(item.getPercentualFcpST()));
		icms30.setVFCPST(formatarBigDecimalNullIfZero(item.getValorFcpST()));

		return icms30;
	}

	/**
	 * Shared by CST 40, 41 and 50, so the CST is copied from the item rather than fixed.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 getIcms40(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS40 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms40 = objFactory.createTNFeInfNFeDetImpostoICMSICMS40();
		icms40.setCST(item.getCodigoCstIcms().getCodigo());
		icms40.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());

		if (!MotivoDesoneracaoIcmsEnum.SEM_DESONERACAO.equals(item.getMotivoDesoneracaoIcms())){
			icms40.setVICMSDeson(formatarBigDecimal(item.getValorDesoneracaoIcms()));
			icms40.setMotDesICMS(item.getMotivoDesoneracaoIcms().getCodigo());
		}

		return icms40;
	}

	/**
	 * CST 51, deferral: operation ICMS, deferral percentage and deferred value are copied from the
	 * item, not computed here.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 getIcms51(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS51 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 icms51 = objFactory.createTNFeInfNFeDetImpostoICMSICMS51();
		icms51.setCST("51");
		icms51.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());

		icms51.setModBC("3");
		icms51.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
		icms51.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
		icms51.setVICMS(formatarBigDecimal(item.getValorIcms()));
		icms51.setVICMSOp(formatarBigDecimal(item.getValorIcmsOperacao()));
		icms51.setPDif(formatarBigDecimal(item.getPercentualDiferimento()));
		icms51.setVICMSDif(formatarBigDecimal(item.getValorIcmsDiferido()));

		icms51.setVBCFCP(formatarBigDecimalNullIfZero(item.getBaseCalculoFcp()));
		icms51.setPFCP(formatarBigDecimalNullIfZero(item.getPercentualFcp()));
		icms51.setVFCP(formatarBigDecimalNullIfZero(item.getValorFcp()));

		return icms51;
	}
	/**
	 * CST 53, deferred monophasic ICMS. Example for 100 units: operation value 123.71, deferred
	 * 123.71 × 36.84 / 100 = 45.574764 sent as 45.57, and vICMSMono 78.135236 sent as 78.14.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS53 getIcms53(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS53 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS53 icms53 = objFactory.createTNFeInfNFeDetImpostoICMSICMS53();
		icms53.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icms53.setCST(item.getCodigoCstIcms().getCodigo());
		
		if (item.getProduto().isDerivadoPetroleo()) {
			BigDecimal adRemICMS = new BigDecimal(1.2371);
			BigDecimal pDif = new BigDecimal(36.84);
			BigDecimal vlrIcmsMonoOp = adRemICMS.multiply(item.getQuantidade());
			// The deferred value is the operation value times pDif / 100, and vICMSMono is the
			// operation value minus that. getIcmsTot repeats the same formula, so the two must
			// change together.
			BigDecimal vICMSMonoDif = vlrIcmsMonoOp.multiply(pDif).divide(new BigDecimal("100"));
			BigDecimal vlrIcmsMono = vlrIcmsMonoOp.subtract(vICMSMonoDif);
			icms53.setqBCMono(item.getQuantidade().setScale(4).toString());
			icms53.setAdRemICMS(adRemICMS.setScale(4, RoundingMode.HALF_EVEN).toString());
			icms53.setvICMSMonoOp(vlrIcmsMonoOp.setScale(2, RoundingMode.HALF_EVEN).toString());
			icms53.setvICMSMono(vlrIcmsMono.setScale(2, RoundingMode.HALF_EVEN).toString());
			icms53.setpDif(pDif.setScale(4, RoundingMode.HALF_EVEN).toString());
			icms53.setvICMSMonoDif(vICMSMonoDif.setScale(2, RoundingMode.HALF_EVEN).toString());
		}
		
		return icms53;
	}

	/**
	 * CST 60: retained ST values and effective values copied from the item; the optional ones
	 * become null when zero.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 getIcms60(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS60 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms60 = objFactory.createTNFeInfNFeDetImpostoICMSICMS60();
		icms60.setCST("60");
		icms60.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icms60.setPST(formatarBigDecimal(item.getAliquotaIcmsSTDestino()));
		icms60.setVBCSTRet(formatarBigDecimal(item.getValorBCIcmsSTRet()));
		icms60.setVICMSSTRet(formatarBigDecimal(item.getValorIcmsSTRet()));
		icms60.setVBCFCPSTRet(formatarBigDecimalNullIfZero(item.getBaseCalculoFcpSTRet()));
		icms60.setPFCPSTRet(formatarBigDecimalNullIfZero(item.getPercentualFcpSTRet()));
		icms60.setVFCPSTRet(formatarBigDecimalNullIfZero(item.getValorFcpSTRet()));

		icms60.setPRedBCEfet(formatarBigDecimalNullIfZero(item.getPercentualRedBCEfetivo()));
		icms60.setVBCEfet(formatarBigDecimalNullIfZero(item.getValorBCEfetivo()));
		icms60.setPICMSEfet(formatarBigDecimalNullIfZero(item.getAliquotaIcmsEfetivo()));
		icms60.setVICMSEfet(formatarBigDecimalNullIfZero(item.getValorBCEfetivo()));
		icms60.setVICMSSubstituto(formatarBigDecimal(item.getValorIcmsST()));
		return icms60;
	}
	
	/**
	 * CST 61: retained monophasic ICMS, same formula as CST 02 but written to the retained fields.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS61 getIcms61(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS61 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS61 icms61 = objFactory.createTNFeInfNFeDetImpostoICMSICMS61();
		icms61.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icms61.setCST(item.getCodigoCstIcms().getCodigo());
		
		if (item.getProduto().isDerivadoPetroleo()) {
			BigDecimal adRemICMS = new BigDecimal(1.2371);
			BigDecimal vlrIcmsMono = adRemICMS.multiply(item.getQuantidade());
			icms61.setqBCMonoRet(item.getQuantidade().setScale(4).toString());
			icms61.setAdRemICMSRet(adRemICMS.setScale(4, RoundingMode.HALF_EVEN).toString());
			icms61.setvICMSMonoRet(vlrIcmsMono.setScale(2, RoundingMode.HALF_EVEN).toString());
		}
		
		return icms61;
	}
	
	/**
	 * CST 70: reduced base with ST. Unlike CST 20 the base is taken as given from getBaseCalcIcms
	 * and not recomputed.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 getIcms70(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS70 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 icms70 = objFactory.createTNFeInfNFeDetImpostoICMSICMS70();
		icms70.setCST("70");
		icms70.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icms70.setModBC("3");
		icms70.setPRedBC(formatarBigDecimalQuatroCasas(item.getPercentualRedBCIcms()));
		icms70.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
		icms70.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
		icms70.setVICMS(formatarBigDecimal(item.getValorIcms()));

		if (item.getModalidadeBaseCalculo() != null) {
			icms70.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
			icms70.setVBCST(formatarBigDecimal(item.getValorBCST()));
			icms70.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsSTDestino()));
			icms70.setVICMSST(formatarBigDecimal(item.getValorIcmsSTDest()));
			if (item.getModalidadeBaseCalculo().equals(ModalidadeBaseCalculoIcmsSTEnum.MARGEM_VALOR_AGREGADO)) {
				icms70.setPMVAST(formatarBigDecimalQuatroCasas(item.getAliquotaMva()));
			}
		}

		if (!MotivoDesoneracaoIcmsEnum.SEM_DESONERACAO.equals(item.getMotivoDesoneracaoIcms())){
			icms70.setVICMSDeson(formatarBigDecimal(item.getValorDesoneracaoIcms()));
			icms70.setMotDesICMS(item.getMotivoDesoneracaoIcms().getCodigo());
		}

		icms70.setVBCFCP(formatarBigDecimalNullIfZero(item.getBaseCalculoFcp()));
		icms70.setVBCFCPST(formatarBigDecimalNullIfZero(item.getBaseCalculoFcpST()));
		icms70.setPFCP(formatarBigDecimalNullIfZero(item.getPercentualFcp()));
		icms70.setPFCPST(formatarBigDecimalNullIfZero(item.getPercentualFcpST()));
		icms70.setVFCP(formatarBigDecimalNullIfZero(item.getValorFcp()));
		icms70.setVFCPST(formatarBigDecimalNullIfZero(item.getValorFcpST()));

		return icms70;
	}

	/**
	 * CST 90: own ICMS from the item, ST block when a modality is set, relief when a reason other
	 * than SEM_DESONERACAO is given.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 getIcms90(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMS90 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 icms90 = objFactory.createTNFeInfNFeDetImpostoICMSICMS90();
		icms90.setCST("90");
		icms90.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icms90.setModBC("3");
		icms90.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
		icms90.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
		icms90.setVICMS(formatarBigDecimal(item.getValorIcms()));
		
		if (item.getModalidadeBaseCalculo() != null) {
			icms90.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
			icms90.setVBCST(formatarBigDecimal(item.getValorBCST()));
			icms90.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsSTDestino()));
			icms90.setVICMSST(formatarBigDecimal(item.getValorIcmsSTDest()));
			if (item.getModalidadeBaseCalculo().equals(ModalidadeBaseCalculoIcmsSTEnum.MARGEM_VALOR_AGREGADO)) {
				icms90.setPMVAST(formatarBigDecimalQuatroCasas(item.getAliquotaMva()));
			}
		}

		if (!MotivoDesoneracaoIcmsEnum.SEM_DESONERACAO.equals(item.getMotivoDesoneracaoIcms())){
			icms90.setVICMSDeson(formatarBigDecimal(item.getValorDesoneracaoIcms()));
			icms90.setMotDesICMS(item.getMotivoDesoneracaoIcms().getCodigo());
		}

		icms90.setVBCFCP(formatarBigDecimalNullIfZero(item.getBaseCalculoFcp()));
		icms90.setVBCFCPST(formatarBigDecimalNullIfZero(item.getBaseCalculoFcpST()));
		icms90.setPFCP(formatarBigDecimalNullIfZero(item.getPercentualFcp()));
		icms90.setPFCPST(formatarBigDecimalNullIfZero(item.getPercentualFcpST()));
		icms90.setVFCP(formatarBigDecimalNullIfZero(item.getValorFcp()));
		icms90.setVFCPST(formatarBigDecimalNullIfZero(item.getValorFcpST()));

		return icms90;
	}

	/**
	 * CSOSN 101, Simples credit. Also sets permiteCreditoIcmsSn from the note-level credit
	 * percentage (null counts as zero), which getInfAdic reads later.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 getIcmssn101(
			IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMSSN101 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 icmssn101 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN101();
		BigDecimal aliquota = ObjectUtils.defaultIfNull(item.getNotaFiscal().getPercentualCreditoICMSSN(),
				BigDecimal.ZERO);
		permiteCreditoIcmsSn = aliquota.compareTo(BigDecimal.ZERO) > 0;
		icmssn101.setCSOSN(CstIcmsEnum.CSOSN_101.getCodigo());
		icmssn101.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		// The credit percentage and value here come from the item, while the flag above uses the
		// note's percentage.
		icmssn101.setPCredSN(formatarBigDecimalQuatroCasas(item.getPercentualCreditoICMSSN()));
		icmssn101.setVCredICMSSN(formatarBigDecimal(item.getValorCreditoICMSSN()));
		return icmssn101;
	}

	/**
	 * Shared by CSOSN 102, 103, 300 and 400: only origin and the item's own code.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 getIcmssn102(
			IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMSSN102 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icmssn102 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN102();
		icmssn102.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icmssn102.setCSOSN(item.getCodigoCstIcms().getCodigo());
		return icmssn102;
	}

	/**
	 * CSOSN 201, credit plus ST; updates permiteCreditoIcmsSn like CSOSN 101. The modality is read
	 * without a null check, so it must be set.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 getIcmssn201(
			IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMSSN201 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 icmssn201 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN201();
		BigDecimal aliquota = ObjectUtils.defaultIfNull(item.getNotaFiscal().getPercentualCreditoICMSSN(),
				BigDecimal.ZERO);
		permiteCreditoIcmsSn = aliquota.compareTo(BigDecimal.ZERO) > 0;
		icmssn201.setCSOSN(CstIcmsEnum.CSOSN_201.getCodigo());
		icmssn201.setModBCST(item.getModalidadeBaseCalculo().getCodigo());

		icmssn201.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icmssn201.setVBCST(formatarBigDecimal(item.getValorBCST()));
		icmssn201.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsSTDestino()));
		// vICMSST is String.valueOf of the raw value rather than formatarBigDecimal, so it keeps
		// the value's own scale and a null becomes the text null.
		icmssn201.setVICMSST(String.valueOf(item.getValorIcmsSTDest()));
		icmssn201.setPCredSN(formatarBigDecimalQuatroCasas(item.getPercentualCreditoICMSSN()));
		icmssn201.setVCredICMSSN(formatarBigDecimal(item.getValorCreditoICMSSN()));

		if(ModalidadeBaseCalculoIcmsSTEnum.MARGEM_VALOR_AGREGADO.equals(item.getModalidadeBaseCalculo())) {
			icmssn201.setPMVAST(formatarBigDecimalQuatroCasas(item.getAliquotaMva()));
		}

		icmssn201.setVBCFCPST(formatarBigDecimalNullIfZero(item.getBaseCalculoFcpST()));
		icmssn201.setPFCPST(formatarBigDecimalNullIfZero(item.getPercentualFcpST()));
		icmssn201.setVFCPST(formatarBigDecimalNullIfZero(item.getValorFcpST()));

		return icmssn201;
	}

	/**
	 * Shared by CSOSN 202 and 203: ST without credit, plus the ST base reduction; the modality
	 * must be set, and vICMSST is the raw value's text as in 201.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 getIcmssn202(
			IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMSSN202 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 icmssn202 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN202();
		icmssn202.setCSOSN(item.getCodigoCstIcms().getCodigo());
		icmssn202.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
		icmssn202.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icmssn202.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsSTDestino()));
		icmssn202.setVICMSST(String.valueOf(item.getValorIcmsSTDest()));
		icmssn202.setVBCST(formatarBigDecimal(item.getValorBCST()));
		icmssn202.setPRedBCST(formatarBigDecimalQuatroCasas(item.getReducaoBCIcmsST()));

		if(ModalidadeBaseCalculoIcmsSTEnum.MARGEM_VALOR_AGREGADO.equals(item.getModalidadeBaseCalculo())) {
			icmssn202.setPMVAST(formatarBigDecimalQuatroCasas(item.getAliquotaMva()));
		}

		icmssn202.setVBCFCPST(formatarBigDecimalNullIfZero(item.getBaseCalculoFcpST()));
		icmssn202.setPFCPST(formatarBigDecimalNullIfZero(item.getPercentualFcpST()));
		icmssn202.setVFCPST(formatarBigDecimalNullIfZero(item.getValorFcpST()));

		return icmssn202;
	}

	/**
	 * CSOSN 500: ST already retained; same retained and effective fields as the CST 60 layout.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 getIcmssn500(
			IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMSSN500 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 icmssn500 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN500();
		icmssn500.setCSOSN("500");
		icmssn500.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icmssn500.setPST(formatarBigDecimal(item.getAliquotaIcmsSTDestino()));
		icmssn500.setVBCSTRet(formatarBigDecimal(item.getValorBCIcmsSTRet()));
		icmssn500.setVICMSSTRet(formatarBigDecimal(item.getValorIcmsSTRet()));

		icmssn500.setVBCFCPSTRet(formatarBigDecimalNullIfZero(item.getBaseCalculoFcpSTRet()));
		icmssn500.setPFCPSTRet(formatarBigDecimalNullIfZero(item.getPercentualFcpSTRet()));
		icmssn500.setVFCPSTRet(formatarBigDecimalNullIfZero(item.getValorFcpSTRet()));

		icmssn500.setPRedBCEfet(formatarBigDecimalNullIfZero(item.getPercentualRedBCEfetivo()));
		icmssn500.setVBCEfet(formatarBigDecimalNullIfZero(item.getValorBCEfetivo()));
		icmssn500.setPICMSEfet(formatarBigDecimalNullIfZero(item.getAliquotaIcmsEfetivo()));
		icmssn500.setVICMSEfet(formatarBigDecimalNullIfZero(item.getValorBCEfetivo()));
		icmssn500.setVICMSSubstituto(formatarBigDecimal(item.getValorIcmsST()));

		return icmssn500;
	}

	/**
	 * CSOSN 900: own, ST and credit fields together; updates permiteCreditoIcmsSn like CSOSN 101.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 getIcmssn900(
			IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMSSN900 do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 icmsn900 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN900();
		BigDecimal aliquota = ObjectUtils.defaultIfNull(item.getNotaFiscal().getPercentualCreditoICMSSN(),
				BigDecimal.ZERO);
		permiteCreditoIcmsSn = aliquota.compareTo(BigDecimal.ZERO) > 0;
		icmsn900.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icmsn900.setCSOSN(CstIcmsEnum.CSOSN_900.getCodigo());
		icmsn900.setModBC("3");

		// Usa a base de cálculo do item; sem ela, aplica a redução sobre o valor total
		BigDecimal baseCalculo = null;
		// A base of zero counts as given, since the test is >= 0; the reduced total is used only
		// when the base is null or negative. Example: no base, total 200.00 and reduction 10 give
		// 180.00.
		if (item.getBaseCalcIcms() != null && item.getBaseCalcIcms().compareTo(BigDecimal.ZERO) >= 0){
			baseCalculo = item.getBaseCalcIcms();
		} else if (item.getPercentualRedBCIcms() != null) {
			baseCalculo = item.getValorTotal().subtract(item.getValorTotal().multiply(item.getPercentualRedBCIcms().divide(new BigDecimal("100.00"))));
		} else{
			baseCalculo = item.getValorTotal();
		}

		icmsn900.setVBC(formatarBigDecimal(baseCalculo));
		icmsn900.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
		icmsn900.setVICMS(formatarBigDecimal(item.getValorIcms()));
		// modBCST starts at 3 and is replaced by the item's modality when present; the ST rate,
		// base and value are sent either way.
		icmsn900.setModBCST("3");
		
		if (item.getModalidadeBaseCalculo() != null) {
			icmsn900.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
			if (item.getModalidadeBaseCalculo().equals(ModalidadeBaseCalculoIcmsSTEnum.MARGEM_VALOR_AGREGADO)) {
				icmsn900.setPMVAST(formatarBigDecimalQuatroCasas(item.getAliquotaMva()));
			}
		} 
		icmsn900.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsSTDestino()));
		icmsn900.setVBCST(formatarBigDecimal(item.getValorBCST()));
		
		icmsn900.setVICMSST(formatarBigDecimal(item.getValorIcmsSTDest()));
		icmsn900.setPCredSN(formatarBigDecimalQuatroCasas(item.getPercentualCreditoICMSSN()));
		icmsn900.setVCredICMSSN(formatarBigDecimal(item.getValorCreditoICMSSN()));

		icmsn900.setVBCFCPST(formatarBigDecimalNullIfZero(item.getBaseCalculoFcpST()));
		icmsn900.setPFCPST(formatarBigDecimalNullIfZero(item.getPercentualFcpST()));
		icmsn900.setVFCPST(formatarBigDecimalNullIfZero(item.getValorFcpST()));

		return icmsn900;
	}
	
	 
	/**
	 * ICMSST group used for fuel pass-through under CST 60, filled from the item's ST base and
	 * value getters.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.ICMS.ICMSST getIcmsSt(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto ICMSST do JAXB...");
		TNFe.InfNFe.Det.Imposto.ICMS.ICMSST icmsst = objFactory.createTNFeInfNFeDetImpostoICMSICMSST();
		icmsst.setCST(item.getCodigoCstIcms().getCodigo());
		icmsst.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icmsst.setVBCSTRet(formatarBigDecimal(item.getBaseCalculoIcmsSTDest()));
		icmsst.setVBCSTDest(formatarBigDecimal(item.getValorBCIcmsSTRet()));
		icmsst.setVICMSSTRet(formatarBigDecimal(item.getValorIcmsSTDest()));
		icmsst.setVICMSSTDest(formatarBigDecimal(item.getValorIcmsSTRet()));
		return icmsst;
	}

	/**
	 * IPI group: returns null, and so no IPI element, when the CST's code is null; the CST enum
	 * itself must be set. cEnq falls back to 999 when the item has none.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.IPI getIpi(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto IPI do JAXB...");
		TNFe.InfNFe.Det.Imposto.IPI ipi = objFactory.createTNFeInfNFeDetImpostoIPI();

		String cstIpi = item.getCodigoCstIpi().getCodigo();
		if (cstIpi == null) {
			return null;
		}

		if (StringUtils.isNotBlank(item.getCodigoEnquadramentoIpi())) {
			ipi.setCEnq(item.getCodigoEnquadramentoIpi());
		} else {
			ipi.setCEnq("999");
		}

		// Taxed CSTs get IPITrib with the item total as base; all others get IPINT with only the
		// CST.
		if (CstIpiEnum.isTributado(item.getCodigoCstIpi())) {
			ipi.setIPITrib(getIpiTrib(item));
		} else {
			ipi.setIPINT(getIpint(item));
		}

		return ipi;
	}

	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.IPI.IPINT getIpint(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto IPINT do JAXB...");
		TNFe.InfNFe.Det.Imposto.IPI.IPINT ipint = objFactory.createTNFeInfNFeDetImpostoIPIIPINT();
		ipint.setCST(item.getCodigoCstIpi().getCodigo());
		return ipint;
	}

	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.IPI.IPITrib getIpiTrib(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto IPITrib do JAXB...");
		TNFe.InfNFe.Det.Imposto.IPI.IPITrib ipiTrib = objFactory.createTNFeInfNFeDetImpostoIPIIPITrib();
		ipiTrib.setCST(item.getCodigoCstIpi().getCodigo());
		ipiTrib.setVBC(formatarBigDecimal(item.getValorTotal()));
		ipiTrib.setPIPI(formatarBigDecimalQuatroCasas(item.getAliquotaIpi()));
		ipiTrib.setVIPI(formatarBigDecimal(item.getValorIpi()));
		return ipiTrib;
	}

	/**
	 * PIS subgroup by CST, first match wins: 01, 02 and 05 rate-based, 03 quantity-based,
	 * non-taxed codes PISNT, the others group PISOutr; a CST matching none leaves PIS empty.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.PIS getPis(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto PIS do JAXB...");
		TNFe.InfNFe.Det.Imposto.PIS pis = objFactory.createTNFeInfNFeDetImpostoPIS();

		if (item.getCodigoCstPis().equals(CstPisCofinsEnum.CST_01)
				|| item.getCodigoCstPis().equals(CstPisCofinsEnum.CST_02)
				|| item.getCodigoCstPis().equals(CstPisCofinsEnum.CST_05)) {
			pis.setPISAliq(getPisAliq(item));

		} else if (item.getCodigoCstPis().equals(CstPisCofinsEnum.CST_03)) {
			pis.setPISQtde(getPisQtde(item));

		} else if (CstPisCofinsEnum.isNaoTributado(item.getCodigoCstPis())) {
			pis.setPISNT(getPisnt(item));
		} else if (item.getCodigoCstPis().isGrupoOutros()) {
			pis.setPISOutr(getPisOutr(item));
		}

		return pis;
	}

	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.PIS.PISAliq getPisAliq(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto PISAliq do JAXB...");
		TNFe.InfNFe.Det.Imposto.PIS.PISAliq pisAliq = objFactory.createTNFeInfNFeDetImpostoPISPISAliq();
		pisAliq.setCST(item.getCodigoCstPis().getCodigo());
		// The base is zero when the IPI-suppression preference is on, else the item total; PISOutr
		// and both COFINS builders repeat this rule.
		pisAliq.setVBC(formatarBigDecimal(configuracoes.getPreferenciaNaoEnviarIpiProduto() ? BigDecimal.ZERO : item.getValorTotal()));
		pisAliq.setVPIS(formatarBigDecimal(item.getValorPis()));
		pisAliq.setPPIS(formatarBigDecimalQuatroCasas(item.getAliquotaPis()));
		return pisAliq;
	}

	/**
	 * Quantity-based PIS: the quantity is the base and the item's PIS rate is the per-unit amount.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.PIS.PISQtde getPisQtde(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto PISQtde do JAXB...");
		TNFe.InfNFe.Det.Imposto.PIS.PISQtde pisQtde = objFactory.createTNFeInfNFeDetImpostoPISPISQtde();
		pisQtde.setCST(item.getCodigoCstPis().getCodigo());
		pisQtde.setQBCProd(formatarBigDecimalQuatroCasas(item.getQuantidade()));
		pisQtde.setVPIS(formatarBigDecimal(item.getValorPis()));
		pisQtde.setVAliqProd(formatarBigDecimalQuatroCasas(item.getAliquotaPis()));
		return pisQtde;
	}

	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.PIS.PISNT getPisnt(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto PISNT do JAXB...");
		TNFe.InfNFe.Det.Imposto.PIS.PISNT pisnt = objFactory.createTNFeInfNFeDetImpostoPISPISNT();
		pisnt.setCST(item.getCodigoCstPis().getCodigo());
		return pisnt;
	}

	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.PIS.PISOutr getPisOutr(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto PISOutr do JAXB...");
		TNFe.InfNFe.Det.Imposto.PIS.PISOutr pisOutr = objFactory.createTNFeInfNFeDetImpostoPISPISOutr();
		pisOutr.setCST(item.getCodigoCstPis().getCodigo());
		pisOutr.setVBC(formatarBigDecimal(configuracoes.getPreferenciaNaoEnviarIpiProduto() ? BigDecimal.ZERO : item.getValorTotal()));
		pisOutr.setVPIS(formatarBigDecimal(item.getValorPis()));
		pisOutr.setPPIS(formatarBigDecimalQuatroCasas(item.getAliquotaPis()));
		return pisOutr;
	}

	/**
	 * COFINS uses the same CST dispatch and base rule as PIS, reading the COFINS CST, rate and
	 * value.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.COFINS getCofins(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto COFINS do JAXB...");
		TNFe.InfNFe.Det.Imposto.COFINS cofins = objFactory.createTNFeInfNFeDetImpostoCOFINS();

		if (item.getCodigoCstCofins().equals(CstPisCofinsEnum.CST_01)
				|| item.getCodigoCstCofins().equals(CstPisCofinsEnum.CST_02)
				|| item.getCodigoCstCofins().equals(CstPisCofinsEnum.CST_05)) {
			cofins.setCOFINSAliq(getCofinsAliq(item));
		} else if (item.getCodigoCstCofins().equals(CstPisCofinsEnum.CST_03)) {
			cofins.setCOFINSQtde(getCofinsQtde(item));
		} else if (CstPisCofinsEnum.isNaoTributado(item.getCodigoCstCofins())) {
			cofins.setCOFINSNT(getCofinsnt(item));
		} else if (item.getCodigoCstCofins().isGrupoOutros()) {
			cofins.setCOFINSOutr(getCofinsOutr(item));
		}
		return cofins;
	}

	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq getCofinsAliq(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto COFINSAliq do JAXB...");
		TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq cofinsAliq = objFactory.createTNFeInfNFeDetImpostoCOFINSCOFINSAliq();
		cofinsAliq.setCST(item.getCodigoCstCofins().getCodigo());
		cofinsAliq.setVBC(formatarBigDecimal(configuracoes.getPreferenciaNaoEnviarIpiProduto() ? BigDecimal.ZERO : item.getValorTotal()));
		cofinsAliq.setVCOFINS(formatarBigDecimal(item.getValorCofins()));
		cofinsAliq.setPCOFINS(formatarBigDecimalQuatroCasas(item.getAliquotaCofins()));
		return cofinsAliq;
	}

	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde getCofinsQtde(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto COFINSQtde do JAXB...");
		TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde cofinsQtde = objFactory.createTNFeInfNFeDetImpostoCOFINSCOFINSQtde();
		cofinsQtde.setCST(item.getCodigoCstCofins().getCodigo());
		cofinsQtde.setQBCProd(formatarBigDecimalQuatroCasas(item.getQuantidade()));
		cofinsQtde.setVCOFINS(formatarBigDecimal(item.getValorCofins()));
		cofinsQtde.setVAliqProd(formatarBigDecimal(item.getAliquotaCofins()));
		return cofinsQtde;
	}

	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT getCofinsnt(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto COFINSNT do JAXB...");
		TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT cofinsnt = objFactory.createTNFeInfNFeDetImpostoCOFINSCOFINSNT();
		cofinsnt.setCST(item.getCodigoCstCofins().getCodigo());
		return cofinsnt;
	}

	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr getCofinsOutr(IItemNotaFiscal item) {
		log.info("Iniciando a converção do objeto COFINSOutr do JAXB...");
		TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr cofinsOutr = objFactory.createTNFeInfNFeDetImpostoCOFINSCOFINSOutr();
		cofinsOutr.setCST(item.getCodigoCstCofins().getCodigo());
		cofinsOutr.setVCOFINS(formatarBigDecimal(item.getValorCofins()));
		cofinsOutr.setPCOFINS(formatarBigDecimalQuatroCasas(item.getAliquotaCofins()));
		cofinsOutr.setVBC(formatarBigDecimal(configuracoes.getPreferenciaNaoEnviarIpiProduto() ? BigDecimal.ZERO : item.getValorTotal()));
		return cofinsOutr;
	}

	/**
	 * Total holds only ICMSTot.
	 */
	private TNFe.InfNFe.Total getTotal(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto Total do JAXB...");
		TNFe.InfNFe.Total total = objFactory.createTNFeInfNFeTotal();
		total.setICMSTot(getIcmsTot(notaFiscal));

		return total;
	}

	/**
	 * Note-level totals are copied from the note; only the monophasic totals are computed here
	 * from the items.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Total.ICMSTot getIcmsTot(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto ICMSTot do JAXB...");
		TNFe.InfNFe.Total.ICMSTot icmsTot = objFactory.createTNFeInfNFeTotalICMSTot();
		icmsTot.setVBC(formatarBigDecimal(notaFiscal.getBaseCalculoIcms()));
		icmsTot.setVICMS(formatarBigDecimal(notaFiscal.getValorIcms()));
		icmsTot.setVBCST(formatarBigDecimal(notaFiscal.getBaseCalculoIcmsST()));
		icmsTot.setVST(formatarBigDecimal(notaFiscal.getValorIcmsST()));
		icmsTot.setVProd(formatarBigDecimal(notaFiscal.getValorTotalProdutos()));
		icmsTot.setVFrete(formatarBigDecimal(notaFiscal.getValorFrete()));
		icmsTot.setVSeg(formatarBigDecimal(notaFiscal.getValorSeguro()));
		icmsTot.setVDesc(formatarBigDecimal(notaFiscal.getValorDesconto()));
		icmsTot.setVII(formatarBigDecimal(notaFiscal.getValorII()));
		icmsTot.setVIPI(formatarBigDecimal(notaFiscal.getValorIpi()));
		icmsTot.setVPIS(formatarBigDecimal(notaFiscal.getValorPis()));
		icmsTot.setVCOFINS(formatarBigDecimal(notaFiscal.getValorCofins()));
		icmsTot.setVOutro(formatarBigDecimal(notaFiscal.getValorOutrasDespesas()));
		icmsTot.setVNF(formatarBigDecimal(notaFiscal.getValorTotalNota()));
		icmsTot.setVTotTrib(formatarBigDecimal(notaFiscal.getValorTotalTributacao()));
		icmsTot.setVICMSDeson(formatarBigDecimal(notaFiscal.getValorDesoneracao()));
		icmsTot.setVFCPUFDest(formatarBigDecimal(notaFiscal.getValorFundoPobrezaUfDest()));
		icmsTot.setVICMSUFDest(formatarBigDecimal(notaFiscal.getValorIcmsUfDest()));
		icmsTot.setVICMSUFRemet(formatarBigDecimal(notaFiscal.getValorIcmsUfRemet()));
		icmsTot.setVFCP(formatarBigDecimal(notaFiscal.getValorFundoPobreza()));
		icmsTot.setVFCPST(formatarBigDecimal(notaFiscal.getValorFundoPobrezaST()));
		icmsTot.setVFCPSTRet(formatarBigDecimal(notaFiscal.getValorFundoPobrezaSTRet()));

		BigDecimal qBCMonoRet = BigDecimal.ZERO;
		BigDecimal qBCMono = BigDecimal.ZERO;
		BigDecimal vICMSMonoRet = BigDecimal.ZERO;
		BigDecimal vlrIcmsMono = BigDecimal.ZERO;
		// Set by any CST 15 petroleum item, it forces the two retained totals to be sent even when
		// they are zero.
		boolean isCST15MonoRet = false;

		// Monophasic totals mirror the per-item formulas: CST 15 and 02 add quantity and value to
		// the main totals, 61 adds to the retained totals, and 53 adds the operation value minus
		// the deferred value.
		for (IItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			BigDecimal adRemICMS = new BigDecimal(1.2371);
			if (item.getProduto().isDerivadoPetroleo()) {
				// Only petroleum items count. Example: one CST 15 item of 10 units adds 10.0000 to
				// qBCMono and about 12.371 to vICMSMono, so the output is qBCMono 10.00 and
				// vICMSMono 12.37, with qBCMonoRet and vICMSMonoRet 0.00.
				if (Arrays.asList("15", "61").contains(item.getCodigoCstIcms().getCodigo())) {
					if (item.getCodigoCstIcms().getCodigo().equals("15")) {
						// setScale(4) throws here if an item quantity has more than four decimals,
						// as in the per-item builders.
						qBCMono = qBCMono.add(item.getQuantidade().setScale(4));
						vlrIcmsMono = vlrIcmsMono.add((adRemICMS
								.multiply(item.getQuantidade())));
						isCST15MonoRet = true;
					} else {
						qBCMonoRet = qBCMonoRet.add(item.getQuantidade().setScale(4));
						vICMSMonoRet = vICMSMonoRet.add((adRemICMS
								.multiply(item.getQuantidade())));
					}
				} else if (Arrays.asList("02", "53").contains(item.getCodigoCstIcms().getCodigo())) {
					qBCMono = qBCMono.add(item.getQuantidade().setScale(4));
					if (item.getCodigoCstIcms().getCodigo().equals("02")) {
						vlrIcmsMono = vlrIcmsMono.add((adRemICMS
								.multiply(item.getQuantidade())));
					} else {
						BigDecimal pDif = new BigDecimal(36.84);
						BigDecimal vlrIcmsMonoOp = adRemICMS.multiply(item.getQuantidade());
						BigDecimal vICMSMonoDif = vlrIcmsMonoOp.multiply(pDif).divide(new BigDecimal("100"));
						vlrIcmsMono = vlrIcmsMono.add(vlrIcmsMonoOp.subtract(vICMSMonoDif));
					}
				}
			}
		}
		// Totals are sent at scale 2 with HALF_EVEN, and a zero total is omitted unless the CST 15
		// flag forces the retained pair.
		if (qBCMonoRet.compareTo(BigDecimal.ZERO) != 0 || isCST15MonoRet) {
			icmsTot.setqBCMonoRet(qBCMonoRet.setScale(2, RoundingMode.HALF_EVEN).toString());
		}

		if (vICMSMonoRet.compareTo(BigDecimal.ZERO) != 0 || isCST15MonoRet) {
			icmsTot.setvICMSMonoRet(vICMSMonoRet.setScale(2, RoundingMode.HALF_EVEN).toString());
		}

		if (qBCMono.compareTo(BigDecimal.ZERO) != 0) {
			icmsTot.setqBCMono(qBCMono.setScale(2, RoundingMode.HALF_EVEN).toString());
		}

		if (vlrIcmsMono.compareTo(BigDecimal.ZERO) != 0) {
			icmsTot.setvICMSMono(vlrIcmsMono.setScale(2, RoundingMode.HALF_EVEN).toString());
		}
		
		icmsTot.setVIPIDevol(formatarBigDecimal(notaFiscal.getValorIpiDevolucao()));

		return icmsTot;
	}

	/**
	 * Builds pag: the change value, then one detPag per payment form in list order.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Pag getPag(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto Pag do JAXB...");
		TNFe.InfNFe.Pag pag = objFactory.createTNFeInfNFePag();
		Boolean isBonificacao = false;
		// One item whose CFOP is a shipment without financial movement marks the whole note as
		// bonus, which changes both vTroco and the source of vPag.
		for (IItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
			if (item.getCfop().isRemessaSemMovimentacaoFinanceira()) {
				isBonificacao = true;
				break;
			}
		}
		// vTroco is sent only for notes that allow no missing payment, are not a gift and are not
		// bonus.
		if(!notaFiscal.isPermitirSemPagamento() && !notaFiscal.isBrinde() && !isBonificacao) {
			pag.setVTroco(formatarBigDecimal(notaFiscal.getValorTroco()));
		}

		for (IFormaPagamentoDocumentoFiscal forma : notaFiscal.getFormasPagamentos()) {
			pag.getDetPag().add(getDetPag(forma, isBonificacao));
		}

		return pag;
	}

	/**
	 * One payment line: tPag code, indPag 0 for cash and 1 otherwise, free text for code 99,
	 * amount and card data.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Pag.DetPag getDetPag(IFormaPagamentoDocumentoFiscal forma, boolean isBonificacao) {
		log.info("Iniciando a converção do objeto DetPag do JAXB...");
		TNFe.InfNFe.Pag.DetPag detPag = objFactory.createTNFeInfNFePagDetPag();

		detPag.setTPag(forma.getFormaPagamento().getCodigo());
		detPag.setIndPag(forma.getFormaPagamento().isAvista() ? "0" : "1");

		// For code 99 the observation is flattened to one line; a blank one becomes a fixed
		// default text.
		if (forma.getFormaPagamento().getCodigo().equals("99")) {
			String xPag = forma.getObservacao();
			if (StringUtils.isNotBlank(xPag)) {
				xPag = xPag.replace("\n", " ");
				xPag = xPag.replace("\t", "");
			} else {
				xPag = "Outra forma de pagamento.";
			}
			detPag.setXPag(xPag);

		}

		// Bonus notes send the amount actually paid and others the form's value; SEM_PAGAMENTO
		// then overrides either with zero.
		if (isBonificacao) {
			detPag.setVPag(formatarBigDecimal(forma.getValorPago()));
		} else {
			detPag.setVPag(formatarBigDecimal(forma.getValor()));
		}

		if (forma.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.SEM_PAGAMENTO)) {
			detPag.setVPag(formatarBigDecimal(BigDecimal.ZERO));

		}

		// Card data is added only for forms that isCartao accepts.
		if (FormaPagamentoDocumentoFiscalEnum.isCartao(forma.getFormaPagamento())) {
			detPag.setCard(getCard(forma));
		}

		return detPag;
	}

	/**
	 * Card group: acquirer CNPJ, authorization and integration type fixed at 2; for PIX the brand
	 * is the fixed code 06, so getBandeira is not read in that case.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Pag.DetPag.Card getCard(IFormaPagamentoDocumentoFiscal forma) {
		log.info("Iniciando a converção do objeto Card do JAXB...");
		TNFe.InfNFe.Pag.DetPag.Card card = objFactory.createTNFeInfNFePagDetPagCard();

		card.setCNPJ(normalizarString(forma.getCnpjCredenciadora()));
		card.setCAut(normalizarString(forma.getNumeroTransacao()));
		card.setTBand(normalizarString(forma.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.PIX) ? "06" : forma.getBandeira().getCodigo()));
		card.setTpIntegra("2");

		return card;
	}

	/**
	 * Cobr: one invoice summary plus one dup per duplicata, in list order.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Cobr getCobranca(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto Cobr do JAXB...");
		TNFe.InfNFe.Cobr cobr = objFactory.createTNFeInfNFeCobr();
		cobr.setFat(getFatura(notaFiscal));
		for (IDuplicataNotaFiscal duplicata : notaFiscal.getDuplicatas()) {
			cobr.getDup().add(getDup(duplicata));
		}

		return cobr;
	}

	/**
	 * Invoice number is fixed at 1, original and net values both equal the duplicatas total, and
	 * the discount is zero.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Cobr.Fat getFatura(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto Fat do JAXB...");
		TNFe.InfNFe.Cobr.Fat fat = objFactory.createTNFeInfNFeCobrFat();
		BigDecimal totalDuplicatas = notaFiscal.getValorTotalDuplicatas();
		fat.setNFat("1");
		fat.setVOrig(formatarBigDecimal(totalDuplicatas));
		fat.setVLiq(formatarBigDecimal(totalDuplicatas));
		fat.setVDesc(formatarBigDecimal(BigDecimal.ZERO));
		return fat;
	}

	/**
	 * Installment number left-padded to three digits, e.g. 2 becomes 002; due date via
	 * formatarData.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Cobr.Dup getDup(IDuplicataNotaFiscal duplicata) {
		log.info("Iniciando a converção do objeto Dup do JAXB...");
		TNFe.InfNFe.Cobr.Dup dup = objFactory.createTNFeInfNFeCobrDup();
		dup.setNDup(preencherZeroEsquerda(duplicata.getNumeroParcela().toString(), 3));
		dup.setDVenc(formatarData(duplicata.getDataVencimento()));
		dup.setVDup(formatarBigDecimal(duplicata.getValor()));
		return dup;
	}

	/**
	 * modFrete from the freight type; carrier and vehicle only when present; one vol is always
	 * added, even if every field in it ends up null.
	 */
	private TNFe.InfNFe.Transp getTransp(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto Transp do JAXB...");
		TNFe.InfNFe.Transp transp = objFactory.createTNFeInfNFeTransp();
		transp.setModFrete(notaFiscal.getTipoFrete().getCodigo().toString());

		if (notaFiscal.getTransportador() != null) {
			transp.setTransporta(getTransporta(notaFiscal.getTransportador()));
		}

		if (notaFiscal.getVeiculo() != null) {
			transp.setVeicTransp(getVeicTransp(notaFiscal.getVeiculo()));
		}

		transp.getVol().add(getVol(notaFiscal));
		return transp;
	}

	/**
	 * Each volume field is null when its source is null; weights use formatarBigDecimalTresCasas.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Transp.Vol getVol(INotaFiscal notaFiscal) {
		log.info("Iniciando a converção do objeto Vol do JAXB...");
		TNFe.InfNFe.Transp.Vol vol = objFactory.createTNFeInfNFeTranspVol();
		if (notaFiscal.getEspecieVolumes() != null) {
			vol.setEsp(notaFiscal.getEspecieVolumes().getDescricao() != null ? normalizarString(notaFiscal.getEspecieVolumes().getDescricao()) : null);
		}
		vol.setMarca(notaFiscal.getMarcaVolumes() != null ? normalizarString(notaFiscal.getMarcaVolumes()) : null);
		vol.setNVol(notaFiscal.getNumeracaoVolumes() != null ? notaFiscal.getNumeracaoVolumes() : null);
		vol.setPesoB(notaFiscal.getPesoBruto() != null ? formatarBigDecimalTresCasas(notaFiscal.getPesoBruto()) : null);
		vol.setPesoL(notaFiscal.getPesoLiquido() != null ? formatarBigDecimalTresCasas(notaFiscal.getPesoLiquido()) : null);
		vol.setQVol(notaFiscal.getQuantidadeVolumes() != null ? notaFiscal.getQuantidadeVolumes().toString() : null);

		return vol;
	}

	/**
	 * Carrier: an 11-character document is a CPF; anything else is left-padded to a 14-character
	 * CNPJ, so a 13-character value gains one leading zero.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe.InfNFe.Transp.Transporta getTransporta(IPessoaDocumentoFiscal transportador) {
		log.info("Iniciando a converção do objeto Transporta do JAXB...");
		TNFe.InfNFe.Transp.Transporta transporta = objFactory.createTNFeInfNFeTranspTransporta();
		if(transportador.getCpfCnpj().length() == 11) {
			transporta.setCPF(preencherZeroEsquerda(transportador.getCpfCnpj(), 11));
		}else {
			transporta.setCNPJ(preencherZeroEsquerda(transportador.getCpfCnpj(), 14));
		}
		
		// xNome uses the corporate name, or the trade name when that is null or empty.
		String razaoSocial =  transportador.getRazaoSocial();
		if(razaoSocial != null && !razaoSocial.isEmpty()) {
			transporta.setXNome(normalizarString(razaoSocial));
		}else {
			transporta.setXNome(normalizarString(transportador.getNomeFantasia()));
		}
		
		// IE follows the emitter's contribution-class rule, except that any other class always
		// sends null.
		if (transportador.getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.CONTRIBUINTE)) {
			transporta.setIE(transportador.getInscricaoEstadual());
		} else if (transportador.getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.ISENTO)) {
			transporta.setIE("ISENTO");
		} else {
			transporta.setIE(null);
		}
		transporta.setUF(TUf.fromValue(transportador.getMunicipio().getEstado().getSigla()));
		transporta.setXEnder(getEnderecoCompleto(transportador));
		transporta.setXMun(normalizarString(transportador.getMunicipio().getNome()));
		return transporta;
	}

	/**
	 * Joins street, number, district and city with " - " and cuts at 60 characters before
	 * normalizing. Null parts appear as the text null, since String.valueOf and
	 * StringBuilder.append both print null that way.
	 */
	private String getEnderecoCompleto(IPessoaDocumentoFiscal transportador) {
		String endCompleto =  new StringBuilder(String.valueOf(transportador.getEndereco()))
				.append(" - ")
	            .append(transportador.getNumero())
	            .append(" - ")
	            .append(transportador.getBairro())
	            .append(" - ")
	            .append(transportador.getMunicipio().getNome()).toString();
		
		if (endCompleto.length() > 60) {
			endCompleto = endCompleto.substring(0, 60); // Limita a 60 caracteres
		}
		return normalizarString(endCompleto);
	} 

	/**
	 * Vehicle: plate, UF of the vehicle's municipality, and RNTC only when an ANTT code is
	 * present.
	 */
	private TVeiculo getVeicTransp(IVeiculoNotaFiscal veiculo) {
		log.info("Iniciando a converção do objeto TVeiculo do JAXB...");
		TVeiculo veicTransp = objFactory.createTVeiculo();
		veicTransp.setPlaca(veiculo.getPlaca());
		veicTransp.setUF(TUf.fromValue(veiculo.getMunicipio().getEstado().getSigla()));
		if (veiculo.getCodigoAntt() != null && !veiculo.getCodigoAntt().isEmpty()) {
			veicTransp.setRNTC(veiculo.getCodigoAntt());
		}

		return veicTransp;
	}

	/**
	 * Builds infInut. The Id is ID + state IBGE code + two-digit year + CNPJ + 55 + series padded
	 * to 3 + first and last numbers padded to 9; series 1 with range 10 to 12 ends in
	 * 001000000010000000012.
	 */
	private br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TInutNFe.InfInut getInfInut(IInutilizacaoDocumentoFiscal inutilizacao) {
		log.info("Montando o TInutNFe do JAXB a partir da nota fiscal...");
		TInutNFe.InfInut infInut = objFactory.createTInutNFeInfInut();

		String id = new StringBuilder("ID").append(configuracoes.getEstado().getCodigoIbge())
				.append(new SimpleDateFormat("yy").format(inutilizacao.getDataInutilizacao()))
				.append(inutilizacao.getCnpjEmitente())
				.append("55")
				.append(preencherZeroEsquerda(inutilizacao.getSerie().toString(), 3))
				.append(preencherZeroEsquerda(inutilizacao.getNumeroInicial().toString(), 9))
				.append(preencherZeroEsquerda(inutilizacao.getNumeroFinal().toString(), 9)).toString();

		infInut.setId(id);
		infInut.setTpAmb(inutilizacao.getTipoAmbiente().getCodigo());
		infInut.setXServ("INUTILIZAR");
		// cUF and the Id use the configured state, not the emitter's municipality as getIde does.
		infInut.setCUF(configuracoes.getEstado().getCodigoIbge().toString());
		infInut.setAno(new SimpleDateFormat("yy").format(inutilizacao.getDataInutilizacao()));
		infInut.setCNPJ(inutilizacao.getCnpjEmitente());
		infInut.setMod("55");
		infInut.setSerie(inutilizacao.getSerie().toString());
		infInut.setNNFIni(inutilizacao.getNumeroInicial().toString());
		infInut.setNNFFin(inutilizacao.getNumeroFinal().toString());
		infInut.setXJust(normalizarString(inutilizacao.getMotivoInutilizacao()));

		return infInut;
	}

	/**
	 * Builds the cancellation envelope with one event, sequence 1 and batch id 1.
	 */
	private TEnvEvento getTEnvEventoCancelamento(INotaFiscal notaFiscal, String motivoCancelamento,
			String chaveAcessoSustituta) {
		TEnvEvento tenv = new TEnvEvento();
		String nrSeqEvento = "1";
		// A blank substitute key selects plain cancellation; otherwise cancellation by
		// substitution, which also adds author, application version and the substitute key.
		TipoEventoEnum evento = StringUtils.isBlank(chaveAcessoSustituta) ? TipoEventoEnum.CANCELAMENTO : TipoEventoEnum.CANCELAMENTO_COM_SUBSTITUICAO;
		TEvento evt = new TEvento();
		evt.setVersao(VersaoXMLEnum.EVENTO.getVersao());
		TEvento.InfEvento inf = new TEvento.InfEvento();
		inf.setChNFe(notaFiscal.getNumeroChaveAcesso());
		inf.setCOrgao(configuracoes.getEstado().getCodigoIbge().toString());
		inf.setCNPJ(notaFiscal.getEmitente().getCpfCnpj());
		inf.setTpAmb(notaFiscal.getTipoAmbiente().getCodigo());

		// dhEvento is the moment of building, formatted by the inherited formatarDataUTC.
		inf.setDhEvento(formatarDataUTC(new Date()));
		// Event Id = ID + event type code + access key + sequence padded to two digits, so
		// sequence 1 gives the suffix 01.
		inf.setId(new StringBuilder("ID").append(evento.getCodigo()).append(notaFiscal.getNumeroChaveAcesso())
				.append(StringUtils.leftPad(nrSeqEvento, 2, '0')).toString());

		inf.setNSeqEvento(nrSeqEvento);
		inf.setTpEvento(evento.getCodigo());
		inf.setVerEvento(VersaoXMLEnum.EVENTO.getVersao());

		TEvento.InfEvento.DetEventoCancelamento dec = new TEvento.InfEvento.DetEventoCancelamento();
		dec.setDescEvento(evento.getServico());
		dec.setNProt(notaFiscal.getNumeroProtocolo());
		dec.setxJust(normalizarString(motivoCancelamento));
		dec.setVersao(VersaoXMLEnum.EVENTO.getVersao());
		
		if(evento.equals(TipoEventoEnum.CANCELAMENTO_COM_SUBSTITUICAO)) {
			dec.setCOrgaoAutor(configuracoes.getEstado().getCodigoIbge().toString());
			// tpAutor is fixed at 1 for substitution, and the author organ is the configured
			// state.
			dec.setTpAutor("1");
			dec.setVerAplic(configuracoes.getVersaoSistema());
			dec.setChNFeRef(chaveAcessoSustituta); 
		}
		
		tenv.setIdLote("1");
		tenv.setVersao(VersaoXMLEnum.EVENTO.getVersao());
		inf.setDetEventoCancelamento(dec);
		evt.setInfEvento(inf);
		tenv.getEvento().add(evt);

		return tenv;
	}

	/**
	 * Receipt query: environment and receipt number come from the batch; the version comes from
	 * VersaoXMLEnum.NFCE.
	 */
	private TConsReciNFe getTConsReciNFe(ILoteNfe lote) {
		TConsReciNFe consRecNFe = new TConsReciNFe();
		consRecNFe.setVersao(VersaoXMLEnum.NFCE.getVersao());
		consRecNFe.setTpAmb(lote.getAmbiente());
		consRecNFe.setNRec(lote.getNumeroRecibo());
		return consRecNFe;
	}
	
	/**
	 * Situation query by access key; tpAmb follows the configuration rather than any note.
	 */
	private TConsSitNFe getTConsSitNFe(String chaveAcesso) {
		TConsSitNFe consulta = new TConsSitNFe();
		consulta.setChNFe(chaveAcesso);
		consulta.setVersao(VersaoXMLEnum.NFE.getVersao());
		consulta.setTpAmb(configuracoes.getAmbiente().getCodigo());
		consulta.setXServ("CONSULTAR");
		return consulta;
	}
	/**
	 * Status query for the given environment, stamped with the configured state's IBGE code.
	 */
	private TConsStatServ getTConsStatServ(AmbienteEnum ambiente) {
		TConsStatServ consultaStatus = new TConsStatServ();
		consultaStatus.setTpAmb(ambiente.getCodigo());
		consultaStatus.setVersao(VersaoXMLEnum.NFE.getVersao());
		consultaStatus.setCUF(configuracoes.getEstado().getCodigoIbge().toString());
		consultaStatus.setXServ("STATUS");
		return consultaStatus;
	}
	
	/**
	 * Correction letter: the event Id is ID + correction type + key + sequence left-padded to 2,
	 * so 3 becomes 03 and a longer sequence is used unchanged. tpAmb comes from the configuration.
	 */
	private TEnvEvento getEnvEventoCartaCorrecao(INotaFiscal notaFiscal, String numeroSequencial, String conteudoCarta) {
		TEnvEvento envEvento = new TEnvEvento();
		String chave = notaFiscal.getNumeroChaveAcesso();
		String nrSeqEvento = numeroSequencial;

		TEvento evt = new TEvento();
		evt.setVersao(VersaoXMLEnum.EVENTO.getVersao());
		TEvento.InfEvento inf = new TEvento.InfEvento();
		inf.setId(new StringBuilder("ID").append(TipoEventoEnum.CARTA_CORRECAO.getCodigo()).
				append(chave).append(StringUtils.leftPad(nrSeqEvento, 2, '0')).toString());
		inf.setChNFe(chave);
		inf.setCOrgao(configuracoes.getEstado().getCodigoIbge().toString());
		inf.setCNPJ(notaFiscal.getEmitente().getCpfCnpj());
		inf.setDhEvento(formatarDataUTC(new Date()));
		inf.setNSeqEvento(nrSeqEvento);
		inf.setTpAmb(configuracoes.getAmbiente().getCodigo());
		inf.setTpEvento(TipoEventoEnum.CARTA_CORRECAO.getCodigo());
		inf.setVerEvento(VersaoXMLEnum.EVENTO.getVersao());

		TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
		det.setDescEvento(TipoEventoEnum.CARTA_CORRECAO.getServico());
		det.setVersao(VersaoXMLEnum.EVENTO.getVersao());
		// Fixed conditions-of-use text sent with every correction letter.
		det.setXCondUso("A Carta de Correcao e disciplinada pelo paragrafo 1o-A do art. 7o do Convenio S/N, de 15 de dezembro de 1970 e pode ser utilizada para regularizacao de erro ocorrido na emissao de documento fiscal, desde que o erro nao esteja relacionado com: "
						+ "I - as variaveis que determinam o valor do imposto tais como: base de calculo, aliquota, diferenca de preco, quantidade, valor da operacao ou da prestacao; "
						+ "II - a correcao de dados cadastrais que implique mudanca do remetente ou do destinatario; "
						+ "III - a data de emissao ou de saida.");

		// Newlines in the correction become spaces before normalization; a null conteudoCarta
		// throws here.
		conteudoCarta = conteudoCarta.replace("\n", " ");
		det.setXCorrecao(normalizarString(conteudoCarta));
		envEvento.setIdLote("1");
		envEvento.setVersao(VersaoXMLEnum.EVENTO.getVersao());
		inf.setDetEvento(det);
		evt.setInfEvento(inf);
		envEvento.getEvento().add(evt);
		return envEvento;
	}
	
	/**
	 * Recipient manifestation: the sequence is always 1, so the Id ends in 01; cOrgao is fixed at
	 * 91 and tpAmb is always PRODUCAO, whatever the configuration says.
	 */
	@Override
	public TEnvEvento getEventoManifestacaoDestinatario(IManifestacaoDestinatario manifestacao) {
		/*
		LEIAUTE
        	<evento versao="1.00" xmlns="http://www.portalfiscal.inf.br/nfe">
         		<infEvento Id="ID">
         			<cOrgao>91</cOrgao>
         			<tpAmb>2</tpAmb>
         			<CNPJ>99999999000191</CNPJ>
         			<chNFe>31080899999999000191551000000008901000008908</chNFe>
         			<dhEvento>2008-08-27T09:40:00-03:00</dhEvento>
         			<tpEvento>210200</tpEvento>
         			<nSeqEvento>1</nSeqEvento>
         			<verEvento>1.00</verEvento>
         			<detEvento versao="1.00">
         				<descEvento>Confirmacao da Operacao</descEvento> ex: 210200 - Confirmacao da Operacao
         				<xJust></xJust> -> somente para : 210250 - Operacao nao Realizada
         			</detEvento>
         		</infEvento>
         	</evento>
		 */
		
		TEnvEvento envEvento = new TEnvEvento();
		TEvento evt = new TEvento();
		evt.setVersao(VersaoXMLEnum.EVENTO.getVersao());
		TEvento.InfEvento inf = new TEvento.InfEvento();
		inf.setId(new StringBuilder("ID").append(manifestacao.getTipoEvento().getCodigo()).
				append(manifestacao.getChaveAcesso()).append("01").toString());
		inf.setCOrgao("91");
		inf.setTpAmb(AmbienteEnum.PRODUCAO.getCodigo());
		inf.setCNPJ(manifestacao.getCnpj());
		inf.setChNFe(manifestacao.getChaveAcesso());
		inf.setDhEvento(formatarDataUTC(new Date()));
		inf.setTpEvento(manifestacao.getTipoEvento().getCodigo());
		inf.setNSeqEvento("1");
		inf.setVerEvento(VersaoXMLEnum.EVENTO.getVersao());

		
		TEvento.InfEvento.DetEventoMde det = new TEvento.InfEvento.DetEventoMde();
		det.setVersao(VersaoXMLEnum.EVENTO.getVersao());
		det.setDescEvento(manifestacao.getTipoEvento().getServico());
		
		// A null justification becomes an empty string, and newlines become spaces, before
		// normalization.
		if(manifestacao.getTipoEvento().equals(TipoEventoEnum.OPERACAO_NAO_REALIZADA)) { //somente se for operacao nao realizada
			String justificativa = manifestacao.getJustificativa();
			if(justificativa == null) {
				justificativa = "";
			}
			justificativa = justificativa.replace("\n", " ");
			det.setXJust(normalizarString(justificativa));
		}

		envEvento.setIdLote("1");
		envEvento.setVersao(VersaoXMLEnum.EVENTO.getVersao());
		inf.setDetEventoMde(det);
		evt.setInfEvento(inf);
		envEvento.getEvento().add(evt);
		return envEvento;
	}
	
	/**
	 * True as soon as one item has CSOSN 101, 201 or 900; an empty item list gives false.
	 */
	private boolean verificaItensPermitidos(INotaFiscal nota) {

		for (IItemNotaFiscal item : nota.getItensNotaFiscal()) {
			if (item.getCodigoCstIcms().equals(CstIcmsEnum.CSOSN_101) || item.getCodigoCstIcms()
					.equals(CstIcmsEnum.CSOSN_201) || item.getCodigoCstIcms().equals(CstIcmsEnum.CSOSN_900))
				return true;
		}
		return false;
	}

	/**
	 * Uses the same three CSOSNs as verificaItensPermitidos and keeps item order; the two checks
	 * must stay in step.
	 */
	private List<IItemNotaFiscal> getItensPermitidos(INotaFiscal nota) {
		List<IItemNotaFiscal> listaItens  = Lists.newArrayList();

		for (IItemNotaFiscal item : nota.getItensNotaFiscal()) {
			if(item.getCodigoCstIcms().equals(CstIcmsEnum.CSOSN_101) || item.getCodigoCstIcms().equals(CstIcmsEnum.CSOSN_201) || item.getCodigoCstIcms().equals(CstIcmsEnum.CSOSN_900)) {
				listaItens.add(item);
			}
		}
		return listaItens;
	}

	/**
	 * Names the eligible items joined by ", " and states the credit as their summed value ×
	 * percentual / 100. Example: two items totalling 300.00 at 2.5 give 7.50 with the plural OS
	 * ITENS wording; a single item uses O ITEM.
	 */
	private String montaTextoItens(List<IItemNotaFiscal> listaItens, BigDecimal percentual) {
		BigDecimal valor = BigDecimal.ZERO;
		String texto = "";
		String itens = "";
		for (int i = 0; i < listaItens.size(); i++) {
			itens += listaItens.get(i).getDescricaoProduto();
			if (i < listaItens.size() - 1) {
				itens += ", ";
			}
		}
		valor = getValorTotalItens(listaItens);
		valor = valor.multiply(percentual.divide(new BigDecimal(100)));
		if (listaItens.size() > 1) {
			texto += "OS ITENS: " + itens +
					" PERMITEM O APROVEITAMENTO DO CRÉDITO DE ICMS NO VALOR DE R$ " + valor.setScale(2,
					RoundingMode.HALF_UP).toPlainString() + " CORRESPONDENTE À ALÍQUOTA DE " +
					percentual +
					"%, NOS TERMOS DO ARTIGO 23 DA LC 123.";
		} else {
			texto += "O ITEM: " + itens +
					" PERMITE O APROVEITAMENTO DO CRÉDITO DE ICMS NO VALOR DE R$ " + valor.setScale(2,
					RoundingMode.HALF_UP).toPlainString() + " CORRESPONDENTE À ALÍQUOTA DE " +
					percentual +
					"%, NOS TERMOS DO ARTIGO 23 DA LC 123.";
		}
		return texto;
	}

	/**
	 * Sum of valorTotal; an empty list gives zero, and a null item total throws.
	 */
	private BigDecimal getValorTotalItens(List<IItemNotaFiscal> listaItens) {
		BigDecimal valor = BigDecimal.ZERO;
		for (IItemNotaFiscal item : listaItens) {
			valor = valor.add(item.getValorTotal());
		}
		return valor;
	}

	/**
	 * True when either party's state sigla equals TUfEmi.EX's name; a missing note, party or
	 * municipality gives false. The state object itself is not null-checked.
	 */
	private boolean isNotaExterior(INotaFiscal nota) {
		if (nota == null || nota.getEmitente() == null || nota.getDestinatario() == null) {
			return false;
		}
		if (nota.getEmitente().getMunicipio() == null || nota.getDestinatario().getMunicipio() == null) {
			return false;
		}
		if (!nota.getEmitente().getMunicipio().getEstado().getSigla().equals(TUfEmi.EX.toString()) &&
				!nota.getDestinatario().getMunicipio().getEstado().getSigla().equals(TUfEmi.EX.toString())) {
			return false;
		}
		return true;
	}
	/**
	 * True for every date when the configured state is MG; otherwise only for an emission strictly
	 * after a cut-off date parsed at midnight. A parse failure gives false.
	 */
	public boolean isLiberadoNotaTecnica(Date dataEmissao) {
		if(configuracoes.getEstado().getSigla().equals("MG")) {
			return true;
		}
		try {
			return dataEmissao.after(Helper.zerarHoras(Helper.parseToDate("01/04/2025")));
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Delegates to isValidEan.
	 */
	public boolean isEanValido(String codigoEan) {
	    return isValidEan(codigoEan);
	}

	/**
	 * Checks a GTIN check digit. Null, empty and SEM GTIN count as valid, any length other than 8,
	 * 12, 13 or 14 is invalid, and a non-digit character throws NumberFormatException.
	 */
	public boolean isValidEan(String value) {
		if (value == null || value.length() == 0 || value.equals("SEM GTIN")) {
			return true;
		}
		if (value.length() != 8 && value.length() != 12 && value.length() != 13 && value.length() != 14) {
			return false;
		}
		// Weights alternate 3 and 1 from the left, starting at 3 for even lengths so the digit
		// next to the check digit always weighs 3. Example: 96385074 gives 27+6+9+8+15+0+21 = 86,
		// and 10 − 6 = 4 matches the last digit.
		int peso = value.length() % 2 == 0 ? 3 : 1;
		int soma = 0;
		int multi = 0;
		int digitoVerificador = 0;
		for (int i = 1; i <= value.length(); i++) {
			if (i == value.length()) {
				digitoVerificador = Integer.parseInt(value.substring(i - 1, i));
			} else {
				multi = Integer.parseInt(value.substring(i - 1, i)) * peso;
				soma += multi;
				peso = peso == 3 ? 1 : 3;
			}
		}
		// A sum ending in 0 needs check digit 0; the second test cannot cover it because 10 − 0 is
		// 10. Example: 12345670 sums to 60 and passes here.
		if (soma % 10 == 0 && digitoVerificador == 0) {
			return true;
		}
		if (digitoVerificador == 10 - soma % 10) {
			return true;
		}
		return false;
	}

}
