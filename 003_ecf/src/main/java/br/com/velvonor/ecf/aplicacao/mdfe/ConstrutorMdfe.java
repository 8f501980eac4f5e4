/*
 * Turns a Manifesto domain object into the JAXB tree for an MDF-e submission batch, and separately
 * builds event and query objects for an existing manifest. getEnviMDFe is the submission entry: it
 * calls getMDFe, which calls getInfMDFe, which hands each XML section to its own private builder
 * (emitter, identification, documents, road modal, totals, predominant product, insurance). The
 * instance builders share one ObjectFactory and use inherited helpers for strings, dates and
 * numbers. The static builders for cancellation, closing, driver inclusion and the two queries
 * need no instance and use JAXB constructors directly, so they can be called without building a
 * submission.
 */
package br.com.velvonor.ecf.aplicacao.mdfe;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.TipoDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.AverbacaoSeguroMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.DocumentoFiscalManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacaoLotacao;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesCiotMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesContratanteMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesSeguradoraMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresUnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioCarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.MunicipioDescarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.PercursoManifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.SeguroMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.UnidadeTransporte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ValePedagio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoTransporteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.EvCancMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.EvEncMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.EvIncCondutorMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TConsMDFeNaoEnc;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TConsSitMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEndeEmi;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEnviMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEvento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEvento.InfEvento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TEvento.InfEvento.DetEvento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.Ide.InfMunCarrega;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.Ide.InfPercurso;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfAdic;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfDoc;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfDoc.InfMunDescarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfMDFeTransp;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfModal;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfModal.Rodo;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfModal.Rodo.InfANTT.InfCIOT;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfModal.Rodo.InfANTT.InfContratante;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfModal.Rodo.InfANTT.ValePed.Disp;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfModal.Rodo.VeicReboque;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfModal.Rodo.VeicTracao;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.InfModal.Rodo.VeicTracao.Condutor;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.ProdPred;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.ProdPred.InfLotacao;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalCarrega;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalDescarrega;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.Seg;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.Seg.InfResp;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.Seg.InfSeg;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFe.Tot;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TMDFe.InfMDFeSupl;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRespTec;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TUnidCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TUnidCarga.LacUnidCarga;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TUnidadeTransp;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TUnidadeTransp.LacUnidTransp;
import br.com.velvonor.ecf.dominio.modelo.sefaz.TUf;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Holds no per-manifest state: every builder takes its input as an argument and returns new
 * objects, so one instance can convert several manifests in turn.
 */
public class ConstrutorMdfe extends ConstrutorJaxbAbstract {

	/**
	 * Creates every JAXB node in the instance builders. The static event and query builders can't
	 * reach this field, so they call constructors instead.
	 */
	private ObjectFactory objFactory = new ObjectFactory();

	/**
	 * Static so the static event and query builders can log as well.
	 */
	private static Logger log = Logger.getLogger(ConstrutorMdfe.class);

	/**
	 * Event type codes. Each one is written into tpEvento and into the event Id. getDetEvento
	 * compares the incoming code to them by string equality to decide which detail block to
	 * attach.
	 */
	public static final String EVENTO_CANCELAMENTO = "110111";
	public static final String EVENTO_ENCERRAMENTO = "110112";
	public static final String EVENTO_INCLUSAO_CONDUTOR = "110114";

	/**
	 * Public entry for submission. The batch id is the manifest's own id as text, so every call
	 * for the same manifest produces the same idLote.
	 */
	public TEnviMDFe getEnviMDFe(Manifesto manifesto) {

		log.info("Convertendo o objeto Manifesto para o objeto TEnviMDFe do JAXB...");

		TEnviMDFe enviMDFe = objFactory.createTEnviMDFe();

		// The batch, infMDFe, the modal block, every event and both queries carry the same version
		// literal. Changing the layout version means changing each occurrence in this class.
		enviMDFe.setVersao("3.00");
		enviMDFe.setIdLote(String.valueOf(manifesto.getId()));
		enviMDFe.setMDFe(getMDFe(manifesto));

		return enviMDFe;
	}

	private TMDFe getMDFe(Manifesto manifesto) {

		log.info("Montando o TMDFe do JAXB a partir do manifesto...");

		TMDFe tMdfe = objFactory.createTMDFe();

		tMdfe.setInfMDFe(getInfMDFe(manifesto));
		// The supplementary block is created empty here, and nothing in this class fills it.
		tMdfe.setInfMDFeSupl(getInfMDFeSupl());

		return tMdfe;
	}

	/**
	 * Builds the main info block by handing each child element to its own builder. The builders
	 * don't depend on one another, so the order of these setters doesn't change the result. A
	 * builder that returns null leaves its element unset, which is how an empty additional-info
	 * block is dropped.
	 */
	private InfMDFe getInfMDFe(Manifesto manifesto) {

		log.info("Montando o InfMDFe do JAXB a partir do manifesto...");

		InfMDFe infMDFe = objFactory.createTMDFeInfMDFe();

		infMDFe.setEmit(getEmitente(manifesto.getEmitente()));
		infMDFe.setIde(getIdentificacao(manifesto));
		infMDFe.setInfAdic(getInformacaoAdicional(manifesto));
		infMDFe.setInfDoc(getInformacaoDocumento(manifesto));
		infMDFe.setInfModal(getInformacaoModal(manifesto));
		infMDFe.setTot(getTotalizador(manifesto));
		infMDFe.setInfRespTec(getInfTRespTec());

		infMDFe.setVersao("3.00");
		// The Id attribute is the literal prefix followed by the stored access key, e.g. key K
		// gives "MDFe" + K. The key must already be set on the manifest before conversion.
		infMDFe.setId(new StringBuilder("MDFe").append(manifesto.getNumeroChaveAcesso()).toString());
		infMDFe.setProdPred(getProdPred(manifesto));

		// One Seg element per SeguroMdfe, in list order. An empty list adds nothing, and a null
		// list throws NullPointerException at the for-each.
		for (SeguroMdfe seguro : manifesto.getSeguros()) {
			infMDFe.getSeg().add(getSeg(seguro));
		}

		return infMDFe;
	}

	private InfMDFeSupl getInfMDFeSupl() {

		return objFactory.createTMDFeInfMDFeSupl();
	}

	private TRespTec getInfTRespTec() {

		TRespTec tRespTec = objFactory.createTRespTec();
		tRespTec.setCNPJ("00000000000000");
		tRespTec.setEmail("suporte@empresa.example");
		tRespTec.setFone("00000000000");
		tRespTec.setXContato("Contato Exemplo");
		return null;

	}

	/**
	 * Chooses the CNPJ content by length. An identifier longer than 11 characters, such as a
	 * 14-digit company number, is copied as is. For 11 characters or fewer, CNPJ is filled from
	 * FormatterHelper.preencherZeroEsquerda("0", 14) instead. getCpfCnpj() must be non-null
	 * because length() is called on it.
	 */
	private InfMDFe.Emit getEmitente(ClienteFornecedor emitente) {

		log.info("Montando o InfMDFe do JAXB a partir do emitente...");

		InfMDFe.Emit emit = objFactory.createTMDFeInfMDFeEmit();
		if (emitente.getCpfCnpj().length() > 11) {
			emit.setCNPJ(emitente.getCpfCnpj());
		} else {
			emit.setCNPJ(FormatterHelper.preencherZeroEsquerda("0", 14));
		}
		// The address is built from the same ClienteFornecedor, so its municipality and that
		// municipality's state must be present.
		emit.setEnderEmit(getEnderecoEmitente(emitente));
		emit.setIE(emitente.getInscricaoEstadual());
		emit.setXFant(normalizarString(emitente.getNomeFantasia()));
		emit.setXNome(normalizarString(emitente.getRazaoSocial()));

		return emit;
	}

	/**
	 * The municipality's id is sent as its code. The state abbreviation is mapped with
	 * TUf.fromValue, so it must be a value TUf recognises. Every text field except the CEP goes
	 * through normalizarString first.
	 */
	private TEndeEmi getEnderecoEmitente(ClienteFornecedor emitente) {

		log.info("Montando o TEndeEmi do JAXB a partir do emitente...");

		TEndeEmi emit = objFactory.createTEndeEmi();

		emit.setCEP(emitente.getCep());
		emit.setCMun(emitente.getMunicipio().getId().toString());
		emit.setEmail(normalizarString(emitente.getEmail()));
		emit.setFone(normalizarString(emitente.getTelefone()));
		emit.setNro(normalizarString(emitente.getNumero()));
		emit.setUF(TUf.fromValue(emitente.getMunicipio().getEstado().getSigla()));
		emit.setXBairro(normalizarString(emitente.getBairro()));
		emit.setXCpl(normalizarString(emitente.getComplemento()));
		emit.setXLgr(normalizarString(emitente.getEndereco()));
		emit.setXMun(normalizarString(emitente.getMunicipio().getNome()));

		return emit;
	}

	/**
	 * Copies the identification fields straight from the manifest. Enum fields give their
	 * getCodigo() value, numbers become text, and both dates go through the inherited
	 * formatarDataUTC. cUF is the emitter state's id, the same value the event builders send as
	 * cOrgao.
	 */
	private InfMDFe.Ide getIdentificacao(Manifesto manifesto) {

		log.info("Montando o Ide do JAXB a partir do manifesto...");

		InfMDFe.Ide ide = objFactory.createTMDFeInfMDFeIde();

		ide.setCDV(manifesto.getDigitoVerificadorChave());
		ide.setCMDF(manifesto.getCodigoMDFe());
		ide.setCUF(manifesto.getEmitente().getMunicipio().getEstado().getId().toString());
		ide.setDhEmi(formatarDataUTC(manifesto.getDataEmissao()));
		ide.setDhIniViagem(formatarDataUTC(manifesto.getDataInicioViagem()));
		ide.setMod(manifesto.getModelo());
		ide.setModal(manifesto.getModalidadeTransporte().getCodigo());
		ide.setNMDF(manifesto.getNumero().toString());
		ide.setProcEmi(manifesto.getIdentificacaoProcessoEmissao());
		ide.setSerie(manifesto.getSerie().toString());
		ide.setTpAmb(manifesto.getAmbiente().getCodigo());
		ide.setTpEmis(manifesto.getTipoEmissao().getCodigo());
		ide.setTpEmit(manifesto.getTipoEmissor().getCodigo());
		// The start and end states come from the manifest's own loading and unloading states, not
		// from the municipality lists added below.
		ide.setUFFim(TUf.fromValue(manifesto.getUfDescarregamento().getSigla()));
		ide.setUFIni(TUf.fromValue(manifesto.getUfCarregamento().getSigla()));
		ide.setVerProc(manifesto.getVersaoProcessamento());

		// Loading municipalities and route states keep the order of their source lists.
		ide.getInfMunCarrega().addAll(getInfMunCarrega(manifesto.getMunicipioCarregamento()));
		ide.getInfPercurso().addAll(getInfPercurso(manifesto.getPercursoManifesto()));

		// tpTransp comes from the traction vehicle's owner. With no owner it stays unset. An owner
		// that isn't a legal entity gives the TAC code, and one that is gives the ETC code.
		// getModalRodoviario() and getVeiculoTracao() must be non-null here.
		if (manifesto.getModalRodoviario().getVeiculoTracao().getProprietario() != null) {
			if (manifesto.getModalRodoviario().getVeiculoTracao().getProprietario().isPessoaJuridica() == false) {
				ide.setTpTransp(TipoTransporteManifestoEnum.TAC.getCodigo());
			} else {
				ide.setTpTransp(TipoTransporteManifestoEnum.ETC.getCodigo());
			}
		}

		return ide;
	}

	/**
	 * One InfPercurso per route entry, holding the state abbreviation passed through
	 * normalizarString and mapped to TUf. An empty route gives an empty new list, which the caller
	 * appends to the JAXB list.
	 */
	private List<InfPercurso> getInfPercurso(List<PercursoManifesto> percursoManifesto) {

		log.info("Montando o InfPercurso do JAXB a partir do PercursoManifesto...");

		List<InfPercurso> percursoManifestoList = com.google.common.collect.Lists.newArrayList();
		for (PercursoManifesto percurso : percursoManifesto) {
			InfPercurso infPercurso = objFactory.createTMDFeInfMDFeIdeInfPercurso();
			infPercurso.setUFPer(TUf.fromValue(normalizarString(percurso.getEstadoPercorrido().getSigla())));
			percursoManifestoList.add(infPercurso);
		}

		return percursoManifestoList;
	}

	/**
	 * Each loading municipality becomes one entry, with the municipality id as its code plus its
	 * name, both passed through normalizarString.
	 */
	private List<InfMunCarrega> getInfMunCarrega(List<MunicipioCarregamento> municipios) {

		log.info("Montando o InfMunCarrega do JAXB a partir do MunicipioCarregamento...");

		List<InfMunCarrega> municipioCarregamentoList = com.google.common.collect.Lists.newArrayList();
		for (MunicipioCarregamento municipioCarregamento : municipios) {
			InfMunCarrega infMunCarrega = objFactory.createTMDFeInfMDFeIdeInfMunCarrega();
			infMunCarrega.setCMunCarrega(normalizarString((municipioCarregamento.getMunicipio().getId().toString())));
			infMunCarrega.setXMunCarrega(normalizarString(municipioCarregamento.getMunicipio().getNome()));
			municipioCarregamentoList.add(infMunCarrega);
		}

		return municipioCarregamentoList;
	}

	/**
	 * Each optional text is set only when its normalizarString result is neither null nor empty.
	 * normalizarString is called again for each check and for the stored value. If neither text is
	 * set, the method returns null so the whole block is left off instead of sending an empty
	 * element.
	 */
	private InfAdic getInformacaoAdicional(Manifesto manifesto) {

		log.info("Montando o InfAdic do JAXB a partir do manifesto...");

		InfAdic infAdic = objFactory.createTMDFeInfMDFeInfAdic();

		if (normalizarString(manifesto.getInformacaoAdicionalFisco()) != null && StringUtils.isNotEmpty(normalizarString(manifesto.getInformacaoAdicionalFisco()))) {
			infAdic.setInfAdFisco(normalizarString(manifesto.getInformacaoAdicionalFisco()));
		}
		if (normalizarString(manifesto.getInformacaoComplementarContribuinte()) != null && StringUtils.isNotEmpty(normalizarString(manifesto.getInformacaoComplementarContribuinte()))) {
			infAdic.setInfCpl(normalizarString(manifesto.getInformacaoComplementarContribuinte()));
		}

		if (infAdic.getInfAdFisco() == null && infAdic.getInfCpl() == null) {
			return null;
		} else {
			return infAdic;
		}

	}

	/**
	 * One InfMunDescarga per unloading municipality of the manifest's document set, in list order.
	 * getDocumentosFiscais() must be non-null.
	 */
	private InfDoc getInformacaoDocumento(Manifesto manifesto) {

		log.info("Montando o InfDoc do JAXB a partir do manifesto...");

		InfDoc infDoc = objFactory.createTMDFeInfMDFeInfDoc();

		for (MunicipioDescarregamento municipioDescarregamento : manifesto.getDocumentosFiscais()
				.getMunicipioDescarregamento()) {
			infDoc.getInfMunDescarga().add(getInfMunDescarga(municipioDescarregamento));
		}

		return infDoc;
	}

	/**
	 * Sorts each fiscal document into the CT-e, MDF-e or NF-e list by its TipoDocumentoEnum. A
	 * type matching none of the three is skipped with no log or error, and a null type throws
	 * NullPointerException at equals. All three branches attach transport units from
	 * getInfUnidTransp.
	 */
	private InfDoc.InfMunDescarga getInfMunDescarga(MunicipioDescarregamento municipioDescarregamento) {

		log.info("Montando o InfMunDescarga do JAXB a partir do municipio descarregamento...");

		InfMunDescarga infMunDescarga = objFactory.createTMDFeInfMDFeInfDocInfMunDescarga();

		infMunDescarga.setCMunDescarga(normalizarString(municipioDescarregamento.getMunicipio().getId().toString()));
		infMunDescarga.setXMunDescarga(normalizarString(municipioDescarregamento.getMunicipio().getNome()));

		for (DocumentoFiscalManifesto docManifesto : municipioDescarregamento.getDocumentoFiscalManifesto()) {
			TipoDocumentoEnum tipoDocumento = docManifesto.getTipoDocumento();
			if (tipoDocumento.equals(TipoDocumentoEnum.CTE)) {

				InfCTe munDescargaInfCTe = objFactory.createTMDFeInfMDFeInfDocInfMunDescargaInfCTe();

				log.info("Montando o InfCTe do JAXB a partir do DocumentoFiscalManifesto...");

				munDescargaInfCTe.setChCTe(docManifesto.getChaveAcesso());
				// The second barcode is optional, and only the CT-e and NF-e entries can carry it.
				// The MDF-e branch below never sets it.
				if (docManifesto.getSegundoCodigoBarra() != null) {
					munDescargaInfCTe.setSegCodBarra(docManifesto.getSegundoCodigoBarra());
				}
				munDescargaInfCTe.getInfUnidTransp().addAll(getInfUnidTransp(docManifesto));

				infMunDescarga.getInfCTe().add(munDescargaInfCTe);

			} else if (tipoDocumento.equals(TipoDocumentoEnum.MDFE)) {
				InfMDFeTransp munDescargaInfMDFeTransp = objFactory
						.createTMDFeInfMDFeInfDocInfMunDescargaInfMDFeTransp();

				log.info("Montando o InfMDFeTransp do JAXB a partir do DocumentoFiscalManifesto...");

				munDescargaInfMDFeTransp.setChMDFe(docManifesto.getChaveAcesso());
				munDescargaInfMDFeTransp.getInfUnidTransp().addAll(getInfUnidTransp(docManifesto));

				infMunDescarga.getInfMDFeTransp().add(munDescargaInfMDFeTransp);
			} else if (tipoDocumento.equals(TipoDocumentoEnum.NFE)) {
				InfNFe munDescargaInfNFe = objFactory.createTMDFeInfMDFeInfDocInfMunDescargaInfNFe();

				log.info("Montando o InfNFe do JAXB a partir do DocumentoFiscalManifesto...");

				munDescargaInfNFe.setChNFe(docManifesto.getChaveAcesso());
				if (docManifesto.getSegundoCodigoBarra() != null) {
					munDescargaInfNFe.setSegCodBarra(docManifesto.getSegundoCodigoBarra());
				}
				munDescargaInfNFe.getInfUnidTransp().addAll(getInfUnidTransp(docManifesto));

				infMunDescarga.getInfNFe().add(munDescargaInfNFe);
			}
		}

		return infMunDescarga;
	}

	/**
	 * Builds the nested unit tree for one document: each transport unit gets its seals and its
	 * cargo units, and each cargo unit gets its own seals. A rated quantity is set only when
	 * present, as the value's toString(). A document with no transport units returns an empty
	 * list.
	 */
	private List<TUnidadeTransp> getInfUnidTransp(DocumentoFiscalManifesto documentoManifesto) {

		log.info("Montando o InfMunDescarga do JAXB a partir do DocumentoFiscalManifesto...");

		List<TUnidadeTransp> unidadesTrasnporteList = com.google.common.collect.Lists.newArrayList();

		for (UnidadeTransporte ut : documentoManifesto.getUnidadeTransporte()) {
			log.info("Montando o UnidadeTransporte do JAXB...");

			TUnidadeTransp unidadeTransp = objFactory.createTUnidadeTransp();
			unidadeTransp.setIdUnidTransp(ut.getIdentificacaoUnidadeTransporte());
			if (ut.getQuantidadeRateada() != null) {
				unidadeTransp.setQtdRat(ut.getQuantidadeRateada().toString());
			}
			unidadeTransp.setTpUnidTransp(ut.getTipoUnidadeTransporte().getCodigo());

			for (LacresUnidadeTransporte lut : ut.getLacresUnidadeTransporte()) {
				log.info("Montando o LacresUnidadeTransporte do JAXB...");

				LacUnidTransp lacresUnTrans = objFactory.createTUnidadeTranspLacUnidTransp();
				lacresUnTrans.setNLacre(normalizarString(lut.getNumeroLacre()));
				unidadeTransp.getLacUnidTransp().add(lacresUnTrans);
			}

			for (UnidadeCarga unidadeCarga : ut.getUnidadeCarga()) {
				log.info("Montando o UnidadeCarga do JAXB...");

				TUnidCarga unidCarga = objFactory.createTUnidCarga();
				unidCarga.setIdUnidCarga(unidadeCarga.getIdentificacaoCarga());

				if (unidadeCarga.getQuantidadeRateada() != null) {
					unidCarga.setQtdRat(unidadeCarga.getQuantidadeRateada().toString());
				}

				unidCarga.setTpUnidCarga(unidadeCarga.getTipoUnidadeCarga().getCodigo());
				// The cargo unit is attached before its seals are added. The list holds the same
				// object, so seals added afterwards still appear in the output.
				unidadeTransp.getInfUnidCarga().add(unidCarga);

				for (LacresUnidadeCarga lacresUnidadeCarga : unidadeCarga.getLacreUnidadeCarga()) {
					log.info("Montando o LacresUnidadeCarga do JAXB...");
					LacUnidCarga lacUnidCarga = objFactory.createTUnidCargaLacUnidCarga();
					lacUnidCarga.setNLacre(normalizarString(lacresUnidadeCarga.getNumeroLacre()));
					unidCarga.getLacUnidCarga().add(lacUnidCarga);
				}
			}

			unidadesTrasnporteList.add(unidadeTransp);
		}

		return unidadesTrasnporteList;
	}

	/**
	 * Always builds the road modal. The modal code written into ide is not consulted here.
	 */
	private InfModal getInformacaoModal(Manifesto manifesto) {

		log.info("Montando o InfModal do JAXB a partir do manifesto...");

		InfModal infModal = objFactory.createTMDFeInfMDFeInfModal();
		infModal.setVersaoModal("3.00");

		infModal.setRodo(getRodo(manifesto));

		return infModal;
	}

	/**
	 * The ANTT data, the traction vehicle with its drivers, and the trailers each come from their
	 * own builder. All of them read manifesto.getModalRodoviario(), which must be non-null.
	 */
	private Rodo getRodo(Manifesto manifesto) {

		log.info("Montando o Rodo do JAXB a partir do modal rodoviario...");

		Rodo rodo = objFactory.createRodo();
		rodo.setInfANTT(getInfANTT(manifesto));
		rodo.setVeicTracao(getVeicTracao(manifesto.getModalRodoviario()));
		rodo.getVeicReboque().addAll(getVeicReboque(manifesto.getModalRodoviario()));

		return rodo;
	}

	/**
	 * RNTRC comes from the company returned by EmpresaHelper.getEmpresaLogada(), not from the
	 * manifest, so the output depends on that state. The CIOT, contracting-party and toll-voucher
	 * lists are each added only when non-null and non-empty.
	 */
	private TMDFe.InfMDFe.InfModal.Rodo.InfANTT getInfANTT(Manifesto manifesto) {

		log.info("Montando as informaçẽos da ANTT do JAXB a partir do modal rodoviario...");

		TMDFe.InfMDFe.InfModal.Rodo.InfANTT infAntt = objFactory.createRodoInfANTT();
		infAntt.setRNTRC(normalizarString(EmpresaHelper.getEmpresaLogada().getRntrc()));

		if (manifesto.getModalRodoviario().getContasFrete() != null
				&& manifesto.getModalRodoviario().getContasFrete().isEmpty() == false) {
			for (InformacoesCiotMdfe ciot : manifesto.getModalRodoviario().getContasFrete()) {
				infAntt.getInfCIOT().add(getInfCIOT(ciot));
			}
		}

		if (manifesto.getModalRodoviario().getContratantes() != null
				&& manifesto.getModalRodoviario().getContratantes().isEmpty() == false) {
			for (InformacoesContratanteMdfe contratantes : manifesto.getModalRodoviario().getContratantes()) {

				infAntt.getInfContratante().add(getInfContratante(contratantes));
			}
		}

		if (manifesto.getModalRodoviario().getValePedagio() != null
				&& manifesto.getModalRodoviario().getValePedagio().isEmpty() == false) {
			// The toll block is created with new rather than the factory. It is attached only when
			// at least one voucher exists.
			TMDFe.InfMDFe.InfModal.Rodo.InfANTT.ValePed valePed = new TMDFe.InfMDFe.InfModal.Rodo.InfANTT.ValePed();
			for (ValePedagio valePeds : manifesto.getModalRodoviario().getValePedagio()) {
				valePed.getDisp().add(getDisp(valePeds));
			}

			// categCombVeic is added only when VendasHelper.isLiberadoMDFENotaTecnica2021001
			// returns true for the emission date and the fixed cutoff string, and the modal has a
			// category. Otherwise the toll block goes out without it.
			if (VendasHelper.isLiberadoMDFENotaTecnica2021001(manifesto.getDataEmissao(), "02/05/2021")) {
				if (manifesto.getModalRodoviario().getCategCombVeic() != null) {
					valePed.setCategCombVeic(manifesto.getModalRodoviario().getCategCombVeic().getCodigo());
				}
			}

			infAntt.setValePed(valePed);
			return infAntt;
		} else {
			return infAntt;
		}

	}

	/**
	 * The same cpfCnpj value goes to CNPJ or CPF according to the isCnpjInformado flag, not its
	 * length.
	 */
	private InfCIOT getInfCIOT(InformacoesCiotMdfe ciot) {

		log.info("Montando as informaçẽos do CIOT do JAXB a partir do modal rodoviario...");

		InfCIOT infCiot = objFactory.createRodoInfANTTInfCIOT();
		infCiot.setCIOT(normalizarString(ciot.getCiot()));
		if (ciot.isCnpjInformado()) {
			infCiot.setCNPJ(normalizarString(ciot.getCpfCnpj()));
		} else {
			infCiot.setCPF(normalizarString(ciot.getCpfCnpj()));
		}
		return infCiot;
	}

	/**
	 * Uses the same flag-driven choice between CNPJ and CPF as the CIOT builder. The name and
	 * foreign id are added only when not blank; StringUtils.isNotBlank treats null, empty and
	 * whitespace-only text as blank.
	 */
	private InfContratante getInfContratante(InformacoesContratanteMdfe contratante) {

		InfContratante infContratante = objFactory.createRodoInfANTTInfContratante();
		if (contratante.isCnpjInformado()) {
			infContratante.setCNPJ(normalizarString(contratante.getCpfCnpj()));
		} else {
			infContratante.setCPF(normalizarString(contratante.getCpfCnpj()));
		}

		if (StringUtils.isNotBlank(contratante.getNome())) {
			infContratante.setXNome(normalizarString(contratante.getNome()));
		}

		if (StringUtils.isNotBlank(contratante.getIdentificacaoEstrangeiro())) {
			infContratante.setIdEstrangeiro(normalizarString(contratante.getIdentificacaoEstrangeiro()));
		}

		return infContratante;
	}

	/**
	 * Unlike the CIOT and contracting-party builders, this one chooses the payer field by length.
	 * Exactly 14 characters goes to CNPJPg, and any other length, e.g. an 11-digit number, goes to
	 * CPFPg. The supplier CNPJ and purchase number are optional. The value is sent only when
	 * strictly above zero, so 0.00 leaves vValePed unset. getCnpjPagamento() and getValorVale()
	 * must be non-null.
	 */
	private Disp getDisp(ValePedagio valePed) {

		Disp disp = objFactory.createRodoValePedDisp();

		if (valePed.getCnpjPagamento().length() == 14) {
			disp.setCNPJPg(normalizarString(valePed.getCnpjPagamento()));
		} else {
			disp.setCPFPg(normalizarString(valePed.getCnpjPagamento()));
		}

		if (StringUtils.isNotBlank(valePed.getCnpjFornecedora())) {
			disp.setCNPJForn(normalizarString(valePed.getCnpjFornecedora()));
		}

		if (StringUtils.isNotBlank(valePed.getNumeroComprovante())) {
			disp.setNCompra(normalizarString(valePed.getNumeroComprovante()));
		}

		if (valePed.getValorVale().compareTo(BigDecimal.ZERO) > 0) {
			disp.setVValePed(valePed.getValorVale().toString());
		}

		return disp;
	}

	/**
	 * Maps each trailer in list order. cInt is the vehicle's id as text.
	 */
	private List<VeicReboque> getVeicReboque(ModalRodoviarioMDFe modalRodoviario) {

		log.info("Montando o VeicReboque do JAXB a partir do ModalRodoviarioMDFe...");

		List<VeicReboque> veiculos = com.google.common.collect.Lists.newArrayList();
		for (VeiculoCte reboque : modalRodoviario.getVeiculoReboque()) {
			VeicReboque veicReboque = objFactory.createRodoVeicReboque();

			veicReboque.setCapKG(reboque.getCapacidadeKg());
			veicReboque.setCapM3(reboque.getCapacidadeM3());
			veicReboque.setCInt(reboque.getId().toString());
			// The plate is upper-cased and stripped of hyphens before normalizarString, e.g.
			// "abc-1234" becomes "ABC1234". getPlaca() must be non-null.
			veicReboque.setPlaca(normalizarString(reboque.getPlaca().toUpperCase().replace("-", "")));

			veicReboque.setProp(getProprietarioReboque(reboque.getProprietario()));

			veicReboque.setRENAVAM(normalizarString(reboque.getRenavam()));
			veicReboque.setTara(reboque.getTara());
			veicReboque.setTpCar(reboque.getTipoCarroceria());
			// The trailer UF uses TUf.valueOf, which looks up an enum constant by name, while the
			// other UF fields use fromValue. The abbreviation must match a TUf constant name for
			// this call to succeed.
			veicReboque.setUF(TUf.valueOf(reboque.getMunicipio().getEstado().getSigla()));
			veiculos.add(veicReboque);
		}

		return veiculos;
	}

	/**
	 * Returns null when the trailer has no owner, so Prop is left out. Otherwise an identifier of
	 * exactly 11 characters is sent as CPF and any other length as CNPJ. A missing state
	 * registration is sent as "0".
	 */
	private TMDFe.InfMDFe.InfModal.Rodo.VeicReboque.Prop getProprietarioReboque(TerceiroCte proprietario) {

		log.info("Montando o Prop do JAXB a partir do terceiro...");

		TMDFe.InfMDFe.InfModal.Rodo.VeicReboque.Prop prop = objFactory.createRodoVeicReboqueProp();
		if (proprietario == null) {
			return null;
		}

		if (proprietario.getCpfCnpj().length() == 11) {
			prop.setCPF(normalizarString(proprietario.getCpfCnpj()));
		} else {
			prop.setCNPJ(normalizarString(proprietario.getCpfCnpj()));
		}

		prop.setIE(proprietario.getInscricaoEstadual() == null ? "0" : proprietario.getInscricaoEstadual());
		prop.setRNTRC(proprietario.getRntrc());
		prop.setTpProp(proprietario.getTipoProprietario().toString());
		prop.setUF(TUf.fromValue(proprietario.getMunicipio().getEstado().getSigla()));
		prop.setXNome(normalizarString(proprietario.getNome()));

		return prop;
	}

	/**
	 * The traction vehicle is required, since getVeiculoTracao() is dereferenced on every line.
	 * Besides the fields trailers also have, it carries tpRod and the list of drivers.
	 */
	private VeicTracao getVeicTracao(ModalRodoviarioMDFe modal) {

		log.info("Montando o VeicTracao do JAXB a partir do ModalRodoviarioMDFe...");

		VeicTracao rodoVeicTracao = objFactory.createRodoVeicTracao();
		rodoVeicTracao.setCapKG(modal.getVeiculoTracao().getCapacidadeKg());
		rodoVeicTracao.setCapM3(modal.getVeiculoTracao().getCapacidadeM3());
		rodoVeicTracao.setCInt(modal.getVeiculoTracao().getId().toString());
		// Same upper-casing and hyphen stripping as for trailer plates.
		rodoVeicTracao.setPlaca(normalizarString(modal.getVeiculoTracao().getPlaca().toUpperCase().replace("-", "")));
		rodoVeicTracao.setProp(getProprietarioTracao(modal.getVeiculoTracao().getProprietario()));

		rodoVeicTracao.setRENAVAM(normalizarString(modal.getVeiculoTracao().getRenavam()));
		rodoVeicTracao.setTara(modal.getVeiculoTracao().getTara());
		rodoVeicTracao.setTpCar(modal.getVeiculoTracao().getTipoCarroceria());
		rodoVeicTracao.setTpRod(modal.getVeiculoTracao().getTipoRodado());
		rodoVeicTracao.setUF(TUf.fromValue(modal.getVeiculoTracao().getMunicipio().getEstado().getSigla()));
		rodoVeicTracao.getCondutor().addAll(getCondutor(modal.getCondutor()));

		return rodoVeicTracao;
	}

	/**
	 * One Condutor per driver, with CPF and name passed through normalizarString. An empty driver
	 * list gives an empty list.
	 */
	private List<Condutor> getCondutor(List<Motorista> motorista) {

		log.info("Montando o Condutor do JAXB a partir do Motorista...");

		List<Condutor> condutores = com.google.common.collect.Lists.newArrayList();
		for (Motorista motoca : motorista) {
			Condutor condutor = objFactory.createRodoVeicTracaoCondutor();
			condutor.setCPF(normalizarString(motoca.getCpf()));
			condutor.setXNome(normalizarString(motoca.getNome()));
			condutores.add(condutor);
		}

		return condutores;
	}

	/**
	 * Mirrors getProprietarioReboque, including the 11-character CPF rule and the "0" default for
	 * state registration. It stays separate because this Prop is a different generated type from
	 * the trailer's Prop.
	 */
	private TMDFe.InfMDFe.InfModal.Rodo.VeicTracao.Prop getProprietarioTracao(TerceiroCte proprietario) {

		log.info("Montando o Prop do JAXB a partir do terceiro...");

		TMDFe.InfMDFe.InfModal.Rodo.VeicTracao.Prop prop = objFactory.createRodoVeicTracaoProp();
		if (proprietario == null) {
			return null;
		}

		if (proprietario.getCpfCnpj().length() == 11) {
			prop.setCPF(normalizarString(proprietario.getCpfCnpj()));
		} else {
			prop.setCNPJ(normalizarString(proprietario.getCpfCnpj()));
		}

		prop.setIE(proprietario.getInscricaoEstadual() == null ? "0" : proprietario.getInscricaoEstadual());
		prop.setRNTRC(proprietario.getRntrc());
		prop.setTpProp(proprietario.getTipoProprietario().toString());
		prop.setUF(TUf.fromValue(proprietario.getMunicipio().getEstado().getSigla()));
		prop.setXNome(normalizarString(proprietario.getNome()));

		return prop;
	}

	/**
	 * Each document count is sent only when its intValue() is positive, so a zero count leaves
	 * that element unset. The same int is the text, e.g. a count of 3 gives "3". The cargo
	 * quantity and value go through the inherited formatarBigDecimalQuatroCasas and
	 * formatarBigDecimal.
	 */
	private Tot getTotalizador(Manifesto manifesto) {

		log.info("Montando o Tot do JAXB...");

		Tot totalizador = objFactory.createTMDFeInfMDFeTot();
		totalizador.setCUnid(manifesto.getUnidadeMedida().getCodigo());
		totalizador.setQCarga(formatarBigDecimalQuatroCasas(manifesto.getQuantidadeCarga()));

		if (manifesto.getQuantidadeCTe().intValue() > 0) {
			totalizador.setQCTe(String.valueOf(manifesto.getQuantidadeCTe().intValue()));
		}
		if (manifesto.getQuantidadeMDFe().intValue() > 0) {
			totalizador.setQMDFe(String.valueOf(manifesto.getQuantidadeMDFe().intValue()));
		}
		if (manifesto.getQuantidadeNFe().intValue() > 0) {
			totalizador.setQNFe(String.valueOf(manifesto.getQuantidadeNFe().intValue()));
		}

		totalizador.setVCarga(formatarBigDecimal(manifesto.getValorCarga()));

		return totalizador;
	}

	/**
	 * The predominant product fields come straight from the manifest. getInformacaoLotacao() is
	 * read only when isManifestoCargaLotacao() is true, so it may be null for other manifests.
	 */
	private ProdPred getProdPred(Manifesto manifesto) {

		log.info("Montando o ProdPred do JAXB...");

		ProdPred prodPred = objFactory.createTMDFeInfMDFeProdPred();
		prodPred.setXProd(normalizarString(manifesto.getProdutoPredominante().getDescricaoProduto()));
		prodPred.setCEAN(normalizarString(manifesto.getProdutoPredominante().getEanProduto()));
		prodPred.setNCM(normalizarString(manifesto.getProdutoPredominante().getNcmProduto()));
		prodPred.setTpCarga(manifesto.getProdutoPredominante().getTipoCarga().getCodigo());

		if (manifesto.isManifestoCargaLotacao()) {
			prodPred.setInfLotacao(getInfLotacao(manifesto.getInformacaoLotacao()));
		}
		return prodPred;
	}

	/**
	 * Both the loading and unloading places are built from the same InformacaoLotacao.
	 */
	private InfLotacao getInfLotacao(InformacaoLotacao infoLotacao) {

		log.info("Montando o InfLotacao do JAXB...");

		InfLotacao infLotacao = objFactory.createTMDFeInfMDFeProdPredInfLotacao();
		infLotacao.setInfLocalCarrega(getInfLocalCarrega(infoLotacao));
		infLotacao.setInfLocalDescarrega(getInfLocalDescarrega(infoLotacao));

		return infLotacao;
	}

	/**
	 * The CEP is always set. Latitude and longitude are each set only when present, independently
	 * of each other.
	 */
	private InfLocalCarrega getInfLocalCarrega(InformacaoLotacao infoLotacao) {

		log.info("Montando o InfLocalCarrega do JAXB...");

		InfLocalCarrega infLocalCarregamento = objFactory.createTMDFeInfMDFeProdPredInfLotacaoInfLocalCarrega();
		infLocalCarregamento.setCEP(normalizarString(infoLotacao.getCepLocalCarregamento()));

		if (infoLotacao.getLatitudeLocalCarregamento() != null) {
			infLocalCarregamento.setLatitude(infoLotacao.getLatitudeLocalCarregamento());
		}

		if (infoLotacao.getLongitudeLocalCarregamento() != null) {
			infLocalCarregamento.setLongitude(infoLotacao.getLongitudeLocalCarregamento());
		}

		return infLocalCarregamento;
	}

	/**
	 * Follows the same rule as the loading place for the CEP and the coordinates.
	 */
	private InfLocalDescarrega getInfLocalDescarrega(InformacaoLotacao infoLotacao) {

		log.info("Montando o InfLocalDescarrega do JAXB...");

		InfLocalDescarrega infLocalDescarregamento = objFactory.createTMDFeInfMDFeProdPredInfLotacaoInfLocalDescarrega();
		infLocalDescarregamento.setCEP(normalizarString(infoLotacao.getCepLocalDescarregamento()));

		if (infoLotacao.getLatitudeLocalDescarregamento() != null) {
			infLocalDescarregamento.setLatitude(infoLotacao.getLatitudeLocalDescarregamento());
		}

		if (infoLotacao.getLongitudeLocalDescarregamento() != null) {
			infLocalDescarregamento.setLongitude(infoLotacao.getLongitudeLocalDescarregamento());
		}

		return infLocalDescarregamento;
	}

	/**
	 * Sets the responsible party and policy number, then adds one averbacao number per entry.
	 * infSeg holds a single value, so each pass of the insurer loop replaces the last one and only
	 * the final insurer in the list remains. An empty list leaves it unset.
	 */
	private Seg getSeg(SeguroMdfe seguro) {

		log.info("Montando o Seg do JAXB a partir do seguro...");

		Seg seg = objFactory.createTMDFeInfMDFeSeg();
		seg.setInfResp(getInfResp(seguro));
		seg.setNApol(normalizarString(seguro.getNumeroApolice()));

		for (AverbacaoSeguroMdfe averbacao : seguro.getAverbacoes()) {
			seg.getNAver().add(normalizarString(averbacao.getNumeroAverbacao()));
		}
		for (InformacoesSeguradoraMdfe seguradora : seguro.getSeguradoras()) {
			seg.setInfSeg(getInfSeg(seguradora));
		}

		return seg;
	}

	/**
	 * respSeg is the responsible party's code. The identifier goes to CNPJ or CPF according to the
	 * isCnpjInformado flag.
	 */
	private InfResp getInfResp(SeguroMdfe seguro) {

		log.info("Montando o InfResp do JAXB a partir do seguro...");

		InfResp infResp = objFactory.createTMDFeInfMDFeSegInfResp();
		infResp.setRespSeg(seguro.getReponsavelSeguro().getCodigo());
		if (seguro.isCnpjInformado()) {
			infResp.setCNPJ(normalizarString(seguro.getCpfCnpjResponsavel()));
		} else {
			infResp.setCPF(normalizarString(seguro.getCpfCnpjResponsavel()));
		}

		return infResp;
	}

	/**
	 * The insurer's CNPJ and name both come from the nested getSeguradora(), which must be
	 * non-null.
	 */
	private InfSeg getInfSeg(InformacoesSeguradoraMdfe seguradora) {

		log.info("Montando o InfSeg do JAXB a partir da seguradora...");

		InfSeg infSeg = objFactory.createTMDFeInfMDFeSegInfSeg();
		infSeg.setCNPJ(normalizarString(seguradora.getSeguradora().getCnpj()));
		infSeg.setXSeg(normalizarString(seguradora.getSeguradora().getNome()));

		return infSeg;
	}

	/**
	 * Public entry for the driver-inclusion event. Name and CPF arrive in the opposite order to
	 * getInclusaoCondutor's parameters and are swapped in the call, so callers pass (manifest,
	 * name, cpf).
	 */
	public static TEvento getTEventoInclusaoCondutor(Manifesto manifesto, String condutor, String cpf) {
		final TEvento evento = new TEvento();

		evento.setInfEvento(getInfEvento(manifesto, EVENTO_INCLUSAO_CONDUTOR, null, null, getInclusaoCondutor(cpf, condutor)));
		evento.setVersao("3.00");

		return evento;
	}

	/**
	 * Closing event: the protocol comes from the manifest, and the closing municipality comes from
	 * the caller.
	 */
	public static TEvento getTEventoEncerramento(Manifesto mdfe, Municipio municipio) {
		final TEvento evento = new TEvento();

		evento.setInfEvento(getInfEvento(mdfe, EVENTO_ENCERRAMENTO, null, getEvEncMDFe(mdfe.getNumeroProtocolo(), municipio), null));
		evento.setVersao("3.00");

		return evento;
	}

	/**
	 * Cancellation event: the stored protocol and the caller's justification go into EvCancMDFe.
	 */
	public static TEvento getTEventoCancelamento(Manifesto mdfe, String justificativa) {

		final TEvento evento = new TEvento();

		evento.setInfEvento(getInfEvento(mdfe, EVENTO_CANCELAMENTO, getEvCancMDFe(mdfe, justificativa), null, null));
		evento.setVersao("3.00");

		return evento;
	}

	/**
	 * Fills the event header from the manifest. The current moment is formatted as the event time,
	 * and only one of the three detail arguments is used, chosen by tipoEvento.
	 */
	private static InfEvento getInfEvento(Manifesto mdfe, final String tipoEvento, EvCancMDFe evCancMDFe, EvEncMDFe evEncMDFe, EvIncCondutorMDFe.Condutor evIncCondutor) {
		final InfEvento infEvento = new InfEvento();

		infEvento.setChMDFe(mdfe.getNumeroChaveAcesso());
		// The emitter's identifier goes into CNPJ whatever its length, whereas getEmitente checks
		// the length first.
		infEvento.setCNPJ(mdfe.getEmitente().getCpfCnpj());
		infEvento.setCOrgao(mdfe.getEmitente().getMunicipio().getEstado().getId().toString());
		infEvento.setDetEvento(getDetEvento(tipoEvento, evCancMDFe, evEncMDFe, evIncCondutor));
		infEvento.setDhEvento(formatarDataUTC(new Date()));
		infEvento.setNSeqEvento("01");
		// The Id joins "ID", the event code, the access key and the sequence, e.g. cancelling key
		// K gives "ID110111" + K + "01". It reads getNSeqEvento() back, so it has to come after
		// setNSeqEvento.
		infEvento.setId(new StringBuilder("ID").append(tipoEvento).append(mdfe.getNumeroChaveAcesso()).append(infEvento.getNSeqEvento()).toString());
		infEvento.setTpAmb(mdfe.getAmbiente().getCodigo());
		infEvento.setTpEvento(tipoEvento);

		return infEvento;
	}

	/**
	 * Attaches only the detail that matches tipoEvento and ignores the other arguments. An unknown
	 * code leaves the detail empty apart from versaoEvento. The cancellation and closing details
	 * are used as passed, while the driver detail is wrapped here by getEvIncCondutorMDFe.
	 */
	private static DetEvento getDetEvento(final String tipoEvento, EvCancMDFe evCancMDFe, EvEncMDFe evEncMDFe, EvIncCondutorMDFe.Condutor incCondutor) {

		log.info("Montando o DetEvento do JAXB...");

		DetEvento detEvento = new DetEvento();

		if (tipoEvento.equals(EVENTO_CANCELAMENTO)) {
			detEvento.setEvCancMDFe(evCancMDFe);
		} else if (tipoEvento.equals(EVENTO_ENCERRAMENTO)) {
			detEvento.setEvEncMDFe(evEncMDFe);
		} else if (tipoEvento.equals(EVENTO_INCLUSAO_CONDUTOR)) {
			detEvento.setEvIncCondutorMDFe(getEvIncCondutorMDFe(incCondutor));
		}

		detEvento.setVersaoEvento("3.00");
		return detEvento;
	}

	/**
	 * Wraps the driver in the inclusion event with a fixed description text.
	 */
	private static EvIncCondutorMDFe getEvIncCondutorMDFe(EvIncCondutorMDFe.Condutor incCondutor) {

		log.info("Montando o EvIncCondutorMDFe do JAXB...");

		EvIncCondutorMDFe evIncCondutorMDFe = new EvIncCondutorMDFe();
		evIncCondutorMDFe.setCondutor(incCondutor);
		evIncCondutorMDFe.setDescEvento("Inclusao Condutor");

		return evIncCondutorMDFe;
	}

	/**
	 * Public so callers can build the driver part on its own. CPF and name are stored as given,
	 * without normalizarString.
	 */
	public static EvIncCondutorMDFe.Condutor getInclusaoCondutor(String cpf, String nome) {

		log.info("Montando o EvIncCondutorMDFe.Condutor do JAXB...");

		EvIncCondutorMDFe.Condutor condutore = new EvIncCondutorMDFe.Condutor();
		condutore.setCPF(cpf);
		condutore.setXNome(nome);

		return condutore;
	}

	/**
	 * The protocol comes from the manifest, so it must be filled in before cancelling. The
	 * justification is stored unmodified.
	 */
	public static EvCancMDFe getEvCancMDFe(Manifesto mdfe, String justificativa) {
		log.info("Montando o EvCancMDFe do JAXB...");

		EvCancMDFe evCancMDFe = new EvCancMDFe();
		evCancMDFe.setDescEvento("Cancelamento");
		evCancMDFe.setNProt(mdfe.getNumeroProtocolo());
		evCancMDFe.setXJust(justificativa);

		return evCancMDFe;
	}

	/**
	 * The municipality and state codes are their ids as text. dtEnc keeps the first ten characters
	 * of the formatted current time. StringUtils.substring returns shorter text rather than
	 * throwing if the formatted value has fewer than ten characters.
	 */
	public static EvEncMDFe getEvEncMDFe(String numeroProtocolo, Municipio municipioEncerramento) {
		log.info("Montando o EvEncMDFe do JAXB...");

		EvEncMDFe evEncMDFe = new EvEncMDFe();
		evEncMDFe.setDescEvento("Encerramento");
		evEncMDFe.setCMun(municipioEncerramento.getId().toString());
		evEncMDFe.setCUF(municipioEncerramento.getEstado().getId().toString());
		evEncMDFe.setDtEnc(StringUtils.substring(formatarDataUTC(new Date()), 0, 10));
		evEncMDFe.setNProt(numeroProtocolo);

		return evEncMDFe;
	}

	/**
	 * Status query for a single access key in the given environment, with a fixed service text.
	 */
	public static TConsSitMDFe getTConsSitMDFe(String chave, AmbienteManifestoEnum ambiente) throws JAXBException {

		log.info("Montando o TConsSitMDFe do JAXB para consulta da situação...");

		TConsSitMDFe consulta = new TConsSitMDFe();

		consulta.setChMDFe(chave);
		consulta.setVersao("3.00");
		consulta.setTpAmb(ambiente.getCodigo());
		consulta.setXServ("CONSULTAR");

		return consulta;
	}

	/**
	 * Query in the given environment for manifests still open for a CNPJ, with a fixed service
	 * text.
	 */
	public static TConsMDFeNaoEnc getTConsMDFeNaoEnc(String cnpj, AmbienteManifestoEnum ambiente) {

		log.info("Montando o TConsMDFeNaoEnc do JAXB para consulta de não encerrados...");

		TConsMDFeNaoEnc consulta = new TConsMDFeNaoEnc();

		consulta.setCNPJ(cnpj);
		consulta.setVersao("3.00");
		consulta.setTpAmb(ambiente.getCodigo());
		consulta.setXServ("CONSULTAR NÃO ENCERRADOS");

		return consulta;
	}

	/**
	 * Closing event for a manifest known only by its key, protocol, emitter and environment,
	 * passed in separately instead of as a Manifesto.
	 */
	public static TEvento getTEventoEncerramentoManual(String chaveAcesso, String numeroProtocolo, ClienteFornecedor emitente, AmbienteManifestoEnum ambiente, Municipio municipio) {
		final TEvento evento = new TEvento();

		evento.setInfEvento(getInfEventoManual(chaveAcesso, emitente, ambiente, EVENTO_ENCERRAMENTO, null, getEvEncMDFe(numeroProtocolo, municipio), null));
		evento.setVersao("3.00");

		return evento;
	}

	/**
	 * Follows the same header rules as getInfEvento (sequence "01", Id of "ID" + code + key +
	 * "01", current time), but every value comes from the arguments instead of a Manifesto.
	 */
	private static InfEvento getInfEventoManual(String chaveAcesso, ClienteFornecedor emitente, AmbienteManifestoEnum ambiente, final String tipoEvento, EvCancMDFe evCancMDFe, EvEncMDFe evEncMDFe,
			EvIncCondutorMDFe.Condutor evIncCondutor) {
		final InfEvento infEvento = new InfEvento();

		infEvento.setChMDFe(chaveAcesso);
		infEvento.setCNPJ(emitente.getCpfCnpj());
		infEvento.setCOrgao(emitente.getMunicipio().getEstado().getId().toString());
		infEvento.setDetEvento(getDetEvento(tipoEvento, evCancMDFe, evEncMDFe, evIncCondutor));
		infEvento.setDhEvento(formatarDataUTC(new Date()));
		infEvento.setNSeqEvento("01");
		infEvento.setId(new StringBuilder("ID").append(tipoEvento).append(chaveAcesso).append(infEvento.getNSeqEvento()).toString());
		infEvento.setTpAmb(ambiente.getCodigo());
		infEvento.setTpEvento(tipoEvento);

		return infEvento;
	}

}
