/*
 * Builds the JAXB objects for the CT-e web services from domain data: the full TCTe document,
 * inutilização and cancellation requests, receipt, situation and status queries, and the
 * cancellation event. getCTe drives the main path through getInfCte. getInfCte fans out to one
 * private builder per XML group (ide, compl, emit, the optional parties, vPrest, imp, and the
 * normal, complement or annulment block). Each builder returns a node made by the shared
 * ObjectFactory. getInfCte first stores in ambienteHomologacao whether the CT-e targets
 * homologação, and the party builders read that field, so they rely on being reached through
 * getInfCte. The static methods build query and event messages with plain constructors and no
 * instance state.
 */
package br.com.velvonor.ecf.aplicacao.cte;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.nfe.ConstrutorJaxbAbstract;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.ItemServico;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCte;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaProdutorCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsContribuinteCte;
import br.com.velvonor.ecf.dominio.modelo.cte.ObsFiscoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.OutroDocumento;
import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.DocumentoAnteriorEletronico;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.DocumentoAnteriorPapel;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.EmissorDocumentoAnterior;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.IdentificacaoDocAnterior;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentoCteSubstituidoEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentosCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.ModalRodoviario;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCte;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.Rodo;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TCancCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TConsReciCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TConsSitCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TEndeEmi;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TEndereco;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TImp;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TInutCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TRespTec;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.TUFSemEX;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.cancelamento.EvCancCTe;
import br.com.velvonor.ecf.dominio.modelo.cte.sefaz.cancelamento.TEventoCancelamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.sefaz.TUf;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.generated.TConsStatServ;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.shared.TRetEnviCTe;
import br.com.velvonor.emissordoc.aplicacao.enuns.SoftwareHouseEnum;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * None of normalizarString, formatarData, formatarDataUTC, formatarBigDecimal, gerarChaveDeAcesso,
 * codigoExterior, nomeExterior, ufExterior, cnpjZerado or isento is declared here, so all are
 * inherited from ConstrutorJaxbAbstract. gerarChaveDeAcesso and formatarDataUTC are called from
 * static methods, so they are static there. The mutable ambienteHomologacao field is overwritten
 * at the start of every getInfCte call.
 */
public class ConstrutorCte extends ConstrutorJaxbAbstract {

    /**
     * Creates every node built by the instance methods; the static methods cannot reach this
     * field, so they use constructors directly instead.
     */
    private ObjectFactory objectFactory;
    private Logger log = Logger.getLogger(ConstrutorCte.class);

    /**
     * Replaces party names (tomador, remetente, expedidor, recebedor, destinatário) when
     * ambienteHomologacao is true. getEmit uses it for the emitente when its own ambiente argument
     * equals the homologação code.
     */
    private String mensagemHomologacao = "CTE EMITIDO EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
    /**
     * Assigned from the CT-e's ambiente at the start of each getInfCte call and read by getToma4,
     * getRem, getExped, getReceb and getDest. Between calls it keeps the value from the last CT-e
     * processed, so those builders only see the right value when getInfCte calls them.
     */
    private boolean ambienteHomologacao;

    /**
     * The single ObjectFactory is created once here and shared by all instance builders for the
     * life of the object.
     */
    public ConstrutorCte() {
        this.objectFactory = new ObjectFactory();
    }

    /**
     * Produces an inutilização request for the one number held by the Cte, with fixed version
     * "4.00". The range start and end are both cte.getNumero(), as built in getInfInut(Cte).
     */
    public TInutCTe getInutCTe(Cte cte) {
        log.info("Montando o <TInutNFe> do JAXB a partir do cte...");
        TInutCTe inutCTe = objectFactory.createTInutCTe();
        inutCTe.setVersao("4.00");
        inutCTe.setInfInut(getInfInut(cte));
        return inutCTe;
    }
    
    /**
     * Uses the same envelope and version as the Cte overload, but takes the range from the
     * Inutilizacao's numeroInicial and numeroFinal through getInfInut(Inutilizacao).
     */
    public TInutCTe getInutCTe(Inutilizacao inutilizacao) {
        log.info("Montando o TInutCTE do JAXB a partir do cte...");
        TInutCTe inutCTE = objectFactory.createTInutCTe();
        inutCTE.setVersao("4.00");
        inutCTE.setInfInut(getInfInut(inutilizacao));
        return inutCTE;
    }

    /**
     * Wraps getInfCanc in a TCancCTe with version "1.04". The justification comes from the Cte
     * here, while getTEventoCancelamento takes it as an argument.
     */
    public TCancCTe getCancCTe(Cte cte) {
        log.info("Montando o <TCancCTe> do JAXB a partir do cte...");
        TCancCTe cancCTe = objectFactory.createTCancCTe();
        cancCTe.setVersao("1.04");
        cancCTe.setInfCanc(getInfCanc(cte));
        return cancCTe;
    }

    /**
     * Delegates unchanged to getCTe and returns one TCTe without any lot wrapper.
     */
    public TCTe getEnviCTeForXML(Cte cte) {
        log.info("Convertendo o objeto LoteCTe para o objeto <TEnviCTe> do JAXB...");
        return getCTe(cte);
    }

    /**
     * Sets the InfCte from getInfCte, which also refreshes ambienteHomologacao for the party
     * builders. It then adds the InfCTeSupl from getInfCTeSupl, which is created empty and filled
     * with nothing from the Cte.
     */
    public TCTe getCTe(Cte cte) {
        log.info("Obtendo dados do CTe...");
        TCTe tCte = objectFactory.createTCTe();
        tCte.setInfCte(getInfCte(cte));
        tCte.setInfCTeSupl(getInfCTeSupl());
        return tCte;
    }

    /**
     * The Id concatenates "ID", the logged company's state id, its CNPJ, the literal "57", the
     * série through preencherZeroEsquerda with width 3, and the CT-e number twice with width 9.
     * The first number is the range start and the second the range end, so a Cte always inutilizes
     * a single number.
     */
    private TInutCTe.InfInut getInfInut(Cte cte) {
        log.debug("Iniciando a conversão do objeto <InfInut> do JAXB...");
        TInutCTe.InfInut infInut = objectFactory.createTInutCTeInfInut();
        // The company comes from EmpresaHelper's logged session, not from the Cte, so the CNPJ and
        // cUF belong to whichever company is logged in when this runs.
        Empresa empresa = EmpresaHelper.getEmpresaLogada();

        StringBuilder id = new StringBuilder("ID");
        id.append(empresa.getMunicipio().getEstado().getId());
        id.append(empresa.getCnpj());
        id.append("57");
        id.append(FormatterHelper.preencherZeroEsquerda(cte.getSerie().toString(), 3));
        id.append(FormatterHelper.preencherZeroEsquerda(cte.getNumero().toString(), 9));
        id.append(FormatterHelper.preencherZeroEsquerda(cte.getNumero().toString(), 9));
        infInut.setId(id.toString());
        infInut.setTpAmb(cte.getAmbiente());
        infInut.setXServ("INUTILIZAR");
        infInut.setCUF(empresa.getMunicipio().getEstado().getId().toString());
        // The year is the current system clock formatted with pattern yy, so it reflects when the
        // request is built, not any date stored on the Cte.
        infInut.setAno(new SimpleDateFormat("yy").format(new Date()));
        infInut.setCNPJ(empresa.getCnpj());
        infInut.setMod("57");
        infInut.setSerie(cte.getSerie().toString());
        infInut.setNCTIni(cte.getNumero().toString());
        infInut.setNCTFin(cte.getNumero().toString());
        infInut.setXJust(normalizarString(cte.getMotivoInutilizacao()));

        log.debug("Concuída a conversão do objeto <InfInut> do JAXB.");
        return infInut;
    }

    /**
     * Identifies the CT-e by its stored access key, both as chCTe and inside the Id ("ID" plus the
     * key). It needs the authorization protocol number and the cancellation reason from the Cte.
     */
    private TCancCTe.InfCanc getInfCanc(Cte cte) {
        log.debug("Iniciando a conversão do objeto <InfCanc> do JAXB...");
        TCancCTe.InfCanc infCanc = objectFactory.createTCancCTeInfCanc();
        infCanc.setChCTe(cte.getChaveAcesso());
        infCanc.setId("ID" + cte.getChaveAcesso());
        infCanc.setTpAmb(cte.getAmbiente());
        infCanc.setXServ("CANCELAR");
        infCanc.setNProt(cte.getNumeroProtocolo());
        infCanc.setXJust(normalizarString(cte.getMotivoCancelamento()));
        log.debug("Concuída a conversão do objeto <InfCanc> do JAXB.");
        return infCanc;
    }

    /**
     * The optional party groups are added only when the Cte holds that party; ide, compl, emit,
     * vPrest, imp and infRespTec are always added. ambienteHomologacao is assigned before any
     * builder runs. If that assignment moved below getIde or getRem, getToma4 and getRem would
     * read the previous CT-e's value.
     */
    private TCTe.InfCte getInfCte(Cte cte) {
        log.debug("Iniciando a conversão do objeto <InfCte> do JAXB...");
        // equals is called on cte.getAmbiente(), so a null ambiente throws a NullPointerException
        // here, before any node is built.
        this.ambienteHomologacao = cte.getAmbiente().equals(AmbienteConhecimentoTransporteEnum.HOMOLOGACAO.getCodigo());
        TCTe.InfCte infCte = objectFactory.createInfCte();
        infCte.setVersao("4.00");
        // The Id is "CTe" followed by the stored access key. getIde separately derives only the
        // check digit, from getChaveAcessoSemDV.
        infCte.setId("CTe" + cte.getChaveAcesso());
        infCte.setIde(getIde(cte));
        infCte.setCompl(getCompl(cte));
        infCte.setEmit(getEmit(cte.getEmitente(), cte.getAmbiente()));
        if (cte.getRemetente() != null) {
            infCte.setRem(getRem(cte));
        }
        if (cte.getExpeditor() != null) {
            infCte.setExped(getExped(cte.getExpeditor(), cte.getEnderecoExpedidor()));
        }
        if (cte.getRecebedor() != null) {
            infCte.setReceb(getReceb(cte.getRecebedor(), cte.getEnderecoRecebedor()));
        }
        if (cte.getDestinatario() != null) {
            infCte.setDest(getDest(cte.getDestinatario(), cte));
        }
        infCte.setVPrest(getVPrest(cte));
        infCte.setImp(getImposto(cte));
        // For NORMAL and SUBSTITUTO the normal block is set, for COMPLEMENTO_VALORES the
        // complement block, and for ANULACAO_VALORES the annulment block. Any other TipoCteEnum
        // value leaves all three unset.
        if (cte.getTipoCTE().equals(TipoCteEnum.NORMAL) || cte.getTipoCTE().equals(TipoCteEnum.SUBSTITUTO))
            infCte.setInfCTeNorm(getInfCTeNormal(cte));
        if (cte.getTipoCTE().equals(TipoCteEnum.COMPLEMENTO_VALORES))
            infCte.setInfCteComp(getInfCteComp(cte));
        if (cte.getTipoCTE().equals(TipoCteEnum.ANULACAO_VALORES))
            infCte.setInfCteAnu(getInfCteAnu(cte));
        // The accountant's CPF/CNPJ from the company preferences becomes an autXML entry only when
        // the preference exists, the value is non-empty, it differs from the emitente's document,
        // and it differs from the destinatário's document when there is one. For example, emitente
        // 12345678000195, accountant 98765432000110 and no destinatário add one entry. An
        // accountant equal to the emitente adds none.
        Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
        if (pref != null && StringUtils.isNotEmpty(pref.getCpfCnpjContabilidade())
                && !cte.getEmitente().getCpfCnpj().equals(pref.getCpfCnpjContabilidade())
                && (cte.getDestinatario() == null
                        || !cte.getDestinatario().getCpfCnpj().equals(pref.getCpfCnpjContabilidade())))
            infCte.getAutXML().add(getAutXML(pref.getCpfCnpjContabilidade()));
        // The technical-responsible group is filled on every CT-e from fixed SoftwareHouseEnum
        // values.
        infCte.setInfRespTec(getInfRespTec());


        log.debug("Concuída a conversão do objeto <InfCte> do JAXB.");
        return infCte;
    }

    /**
     * Returns a new, empty supplementary block; nothing from the Cte is copied into it.
     */
    private TCTe.InfCTeSupl getInfCTeSupl() {
        return objectFactory.createInfCTeSupl();
    }

    /**
     * cCT reuses the CT-e number through preencherZeroEsquerda with width 8. cDV is the substring
     * from index 43 of the key rebuilt by gerarChaveDeAcesso, which is its last character when
     * that key has 44 characters. For envio, início and término, an estado flagged exterior
     * switches code, name and UF to the inherited exterior constants; otherwise the municipality's
     * id, name and state sigla are used.
     */
    private TCTe.InfCte.Ide getIde(Cte cte) {
        log.debug("Iniciando a conversão do objeto <Ide> do JAXB...");
        TCTe.InfCte.Ide ide = objectFactory.createIde();
        // UF do emitente
        ide.setCUF(cte.getEmitente().getMunicipio().getEstado().getId().toString());
        // código numérico que compõe a chave
        ide.setCCT(FormatterHelper.preencherZeroEsquerda(cte.getNumero().toString(), 8));
        // CFOP and nature of operation come straight from the Cte. natOp is normalized but not cut
        // to any length here.
        ide.setCFOP(cte.getCfop().getCodigo());
        ide.setNatOp(normalizarString(cte.getNatureza()));
        // modelo
        ide.setMod(cte.getModelo().toString());
        // serie
        ide.setSerie(cte.getSerie().toString());
        // número do cte
        ide.setNCT(cte.getNumero().toString());
        // data de emissão
        ide.setDhEmi(formatarDataUTC(cte.getDataEmissao()));
        // tipo de impressão
        ide.setTpImp("1");
        // tipo de emissão
        ide.setTpEmis(cte.getFormaEmissao().toString());
        // dígito verificador da chave
        ide.setCDV(gerarChaveDeAcesso(cte.getChaveAcessoSemDV()).substring(43));
        // tipo de ambiente
        ide.setTpAmb(cte.getAmbiente());
        // tipo de CTE
        ide.setTpCTe(cte.getTipoCTE().getCodigo().toString());
        // tipo de processo de emissão
        ide.setProcEmi(cte.getIdentProcesso().toString());
        // versão do sistema
        ide.setVerProc(normalizarString(VersaoHelper.getVersaoForXML()));

        // For an exterior envio municipality the name is country plus "/" plus municipality. For
        // example, country ARGENTINA and municipality ROSARIO give "ARGENTINA/ROSARIO" if
        // normalizarString leaves them unchanged. Início and término use the fixed nomeExterior
        // instead.
        if (cte.getMunicipioEnvio().getEstado().isExterior()) {
            // Município de envio
            ide.setCMunEnv(codigoExterior);
            ide.setXMunEnv(normalizarString(cte.getMunicipioEnvio().getEstado().getPais().getNome()) + "/"
                    + normalizarString(cte.getMunicipioEnvio().getNome()));

            // UF de envio
            ide.setUFEnv(TUf.fromValue(ufExterior));
        } else {
            // Município de envio
            ide.setCMunEnv(cte.getMunicipioEnvio().getId().toString());
            ide.setXMunEnv(normalizarString(cte.getMunicipioEnvio().getNome()));

            // UF de envio
            ide.setUFEnv(TUf.fromValue(cte.getMunicipioEnvio().getEstado().getSigla()));
        }
        // modal de transporte
        ide.setModal(cte.getModal());
        // tipo de serviço
        ide.setTpServ(cte.getTipoServico().getCodigo().toString());


        // Applies the same exterior switch as envio, except that xMunIni takes the constant
        // nomeExterior rather than a country/municipality pair.
        if (cte.getMunicipioInicio().getEstado().isExterior()) {
            // Município de início
            ide.setCMunIni(codigoExterior);
            ide.setXMunIni(nomeExterior);
            // UF de inicio
            ide.setUFIni(TUf.fromValue(ufExterior));
        } else {
            // Município de início
            ide.setCMunIni(cte.getMunicipioInicio().getId().toString());
            ide.setXMunIni(normalizarString(cte.getMunicipioInicio().getNome()));
            // UF de inicio
            ide.setUFIni(TUf.fromValue(cte.getMunicipioInicio().getEstado().getSigla()));
        }

        // Município de termino
        if (cte.getMunicipioTermino().getEstado().isExterior()) {
            // Município de término
            ide.setCMunFim(codigoExterior);
            // Applies the término rule, which is identical to início: the exterior constants are
            // used for code, name and UF.
            ide.setXMunFim(nomeExterior);
            // UF de término
            ide.setUFFim(TUf.fromValue(ufExterior));
        } else {
            // Município de término
            ide.setCMunFim(cte.getMunicipioTermino().getId().toString());
            ide.setXMunFim(normalizarString(cte.getMunicipioTermino().getNome()));
            // UF de término
            ide.setUFFim(TUf.fromValue(cte.getMunicipioTermino().getEstado().getSigla()));
        }

        // Indicador de retirada
        ide.setRetira(cte.getRetirada().toString());
        // retira is always written, and getRetirada() must be non-null because toString is called
        // on it. xDetRetira is written only when the detail has non-whitespace text.
        if (StringUtils.isNotBlank(cte.getDetalheRetira()))
            ide.setXDetRetira(normalizarString(cte.getDetalheRetira()));

        // Computed before Toma3 or Toma4 is chosen, and it reads the party named by the tomador
        // type. That party must therefore be set on the Cte even when it only appears in Toma3.
        ide.setIndIEToma(getIndicadorIETomador(cte));
        // Informações do tomador do serviço
        if (!cte.getTipoTomador().equals(TipoTomadorCteEnum.OUTROS)) {
            // For any tomador type except OUTROS, only the type code goes into Toma3 and the
            // party's data stays in its own group. OUTROS needs the full Toma4 with its own name,
            // IE and address.
            ide.setToma3(getToma3(cte.getTipoTomador().getCodigo().toString()));
        } else {
            ide.setToma4(getToma4(cte.getTomador(), cte.getEnderecoTomador()));
        }
        // Contingency date and justification are passed to formatarData and normalizarString even
        // for normal emission. Whether a null value yields an absent element is decided by those
        // inherited helpers.
        ide.setDhCont(formatarData(cte.getDataContingencia()));
        ide.setXJust(normalizarString(cte.getMotivoContingencia()));
        // indGlobalizado is set to "1" only for globalized CT-es; otherwise the field stays null.
        if (cte.isGlobalizado()) {
            ide.setIndGlobalizado("1");
        }

        log.debug("Concuída a conversão do objeto <Ide> do JAXB.");
        return ide;
    }

    /**
     * DESTINATARIO, REMETENTE, RECEBEDOR and EXPEDIDOR read the indicator from that party's
     * ContribuicaoICMSEnum. Every other tomador type, OUTROS included, falls through to
     * cte.getTomador(). A type naming a party that is null throws a NullPointerException.
     */
    private String getIndicadorIETomador(Cte cte) {
        // se for outros, pegar do tomador
        if (cte.getTipoTomador().equals(TipoTomadorCteEnum.DESTINATARIO))
            return cte.getDestinatario().getContribuicaoIcms().getCodigoIndicador();
        if (cte.getTipoTomador().equals(TipoTomadorCteEnum.REMETENTE))
            return cte.getRemetente().getContribuicaoIcms().getCodigoIndicador();
        if (cte.getTipoTomador().equals(TipoTomadorCteEnum.RECEBEDOR))
            return cte.getRecebedor().getContribuicaoIcms().getCodigoIndicador();
        if (cte.getTipoTomador().equals(TipoTomadorCteEnum.EXPEDIDOR))
            return cte.getExpeditor().getContribuicaoIcms().getCodigoIndicador();
        //outros
        return cte.getTomador().getContribuicaoIcms().getCodigoIndicador();
    }

    /**
     * Wraps only the tomador type code passed by getIde; no party data is copied.
     */
    private TCTe.InfCte.Ide.Toma3 getToma3(String valor) {
        log.debug("Iniciando a conversão do objeto <Toma3> do JAXB...");
        TCTe.InfCte.Ide.Toma3 toma = objectFactory.createToma3();
        toma.setToma(valor);
        log.debug("Concuída a conversão do objeto <Toma3> do JAXB.");
        return toma;
    }

    /**
     * When an Endereco is given, its municipality decides the exterior case; otherwise the
     * tomador's own municipality does. The same Endereco then goes to getEndereco, so the document
     * branch and the address agree. toma is the fixed literal "4", not read from the enum.
     */
    private TCTe.InfCte.Ide.Toma4 getToma4(ClienteFornecedor tomador, Endereco endereco) {
        log.debug("Iniciando a conversão do objeto <Toma4> do JAXB...");
        TCTe.InfCte.Ide.Toma4 toma = objectFactory.createToma4();
        toma.setToma("4");
        Municipio municipio = endereco != null ? endereco.getMunicipio() : tomador.getMunicipio();
        // Para destinatário ou remetente estrangeiro, obrigatório informar os campos cUF, cPais, xNome.
        // O campo CNPJ deve ser informado com o conteúdo zerado. Para remetente ou destinatário – pessoa
        // física informar o grupo CPF
        if (municipio.getEstado().isExterior()) {
            // For an exterior tomador, the CNPJ is the inherited cnpjZerado and the name is nome
            // fantasia. In homologação the name is replaced by mensagemHomologacao, and both pass
            // through normalizarString.
            toma.setCNPJ(cnpjZerado);
            toma.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : tomador.getNomeFantasia()));
        } else if (tomador.isPessoaJuridica()) {
            toma.setCNPJ(tomador.getCpfCnpj());
            // For a legal entity, xNome is the normalized razão social, or the raw homologação
            // text. xFant is added only when nome fantasia is non-null and not an empty string.
            toma.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(tomador.getRazaoSocial()));
            if (tomador.getNomeFantasia() != null && !tomador.getNomeFantasia().equals(""))
                toma.setXFant(normalizarString(tomador.getNomeFantasia()));
        } else {
            // For an individual, the tomador's CPF is used with nome fantasia as the name.
            toma.setCPF(tomador.getCpfCnpj());
            toma.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(tomador.getNomeFantasia()));
        }

        // IE depends on ICMS contribution: CONTRIBUINTE gives the registered IE, ISENTO gives the
        // inherited isento value, and any other value gives an explicit null so no IE element is
        // produced.
        if (tomador.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE))
            toma.setIE(tomador.getInscricaoEstadual());
        else if (tomador.getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO))
            toma.setIE(isento);
        else
            toma.setIE(null);
        // Phone and e-mail are optional and skipped when blank. The phone goes through
        // normalizarString; the e-mail is copied as is.
        if (StringUtils.isNotBlank(tomador.getTelefone()))
            toma.setFone(normalizarString(tomador.getTelefone()));
        toma.setEnderToma(getEndereco(tomador, endereco));
        if (StringUtils.isNotBlank(tomador.getEmail()))
            toma.setEmail(tomador.getEmail());
        log.debug("Concuída a conversão do objeto <Toma4> do JAXB.");
        return toma;
    }

    /**
     * An explicit Endereco takes precedence over the ClienteFornecedor's own address fields, and
     * the two sources are never mixed within one address. numero is trimmed before normalizing, so
     * a null numero throws. Domestic addresses leave cPais and xPais unset. Exterior addresses
     * fill them from the estado's Pais and use the exterior constants for cMun, xMun and UF.
     */
    private TEndereco getEndereco(ClienteFornecedor clifor, Endereco endereco) {
        log.debug("Iniciando a conversão do objeto <TEndereco> do JAXB...");
        TEndereco end = objectFactory.createTEndereco();
        if (endereco != null) {
            // endereço
            end.setXLgr(normalizarString(endereco.getEndereco()));
            // número
            end.setNro(normalizarString(endereco.getNumero().trim()));
            // complemento
            if (StringUtils.isNotBlank(endereco.getComplemento())) {
                end.setXCpl(normalizarString(endereco.getComplemento()));
            }
            // bairro
            end.setXBairro(normalizarString(endereco.getBairro()));
            // cep
            if (StringUtils.isNotBlank(endereco.getCep())) {
                // A blank or null CEP produces no CEP element, while the street, number and bairro
                // are always set.
                end.setCEP(normalizarString(endereco.getCep()));
            }
            // se cliente é do exterior, passar os dados do exterior
            if (endereco.getMunicipio().getEstado().isExterior()) {
                // Município
                end.setCMun(codigoExterior);
                end.setXMun(nomeExterior);
                // UF
                end.setUF(TUf.valueOf(ufExterior));
                // The country id and name come from the estado's Pais, so an exterior estado needs
                // a Pais with a non-null id.
                end.setCPais(endereco.getMunicipio().getEstado().getPais().getId().toString());
                end.setXPais(normalizarString(endereco.getMunicipio().getEstado().getPais().getNome()));
            } else {
                // Município
                end.setCMun(endereco.getMunicipio().getId().toString());
                end.setXMun(normalizarString(endereco.getMunicipio().getNome()));
                // UF
                end.setUF(TUf.valueOf(endereco.getMunicipio().getEstado().getSigla()));
            }
        } else {
            // endereço
            end.setXLgr(normalizarString(clifor.getEndereco()));
            // número
            end.setNro(normalizarString(clifor.getNumero().trim()));
            // complemento
            if (StringUtils.isNotBlank(clifor.getComplemento())) {
                end.setXCpl(normalizarString(clifor.getComplemento()));
            }
            // bairro
            end.setXBairro(normalizarString(clifor.getBairro()));
            // cep
            if (StringUtils.isNotBlank(clifor.getCep())) {
                end.setCEP(normalizarString(clifor.getCep()));
            }
            // se cliente é do exterior, passar os dados do exterior
            if (clifor.getMunicipio().getEstado().isExterior()) {
                // Município
                end.setCMun(codigoExterior);
                end.setXMun(nomeExterior);
                // UF
                end.setUF(TUf.valueOf(ufExterior));
                // Mirrors the Endereco branch but reads the ClienteFornecedor's own municipality
                // and country.
                end.setCPais(clifor.getMunicipio().getEstado().getPais().getId().toString());
                end.setXPais(normalizarString(clifor.getMunicipio().getEstado().getPais().getNome()));
            } else {
                // Município
                end.setCMun(clifor.getMunicipio().getId().toString());
                end.setXMun(normalizarString(clifor.getMunicipio().getNome()));
                // UF
                end.setUF(TUf.valueOf(clifor.getMunicipio().getEstado().getSigla()));
            }
        }
        log.debug("Concuída a conversão do objeto <TEndereco> do JAXB.");
        return end;
    }

    /**
     * fluxo, entrega, origCalc and destCalc are set to null explicitly, so those sub-groups are
     * not filled. The observation lists each add one node per entry, in list order.
     */
    private TCTe.InfCte.Compl getCompl(Cte cte) {
        log.debug("Iniciando a conversão do objeto <Compl> do JAXB...");
        TCTe.InfCte.Compl compl = objectFactory.createCompl();
        compl.setXCaracAd(normalizarString(cte.getInfoAdicionalTransporte()));
        compl.setXCaracSer(normalizarString(cte.getInfoAdicionalServico()));
        // The user's name has newlines and tabs removed, is cut to its first 20 characters and
        // then trimmed. For example, "OPERADOR DA FROTA 3 NORTE" (25 characters) becomes "OPERADOR
        // DA FROTA 3 " and then "OPERADOR DA FROTA 3". The Cte must carry a user.
        String nome = normalizarString(cte.getUsuario().getNome());
        nome = nome.replace("\n", "").replace("\t", "");
        if (nome.length() > 20) {
            compl.setXEmi(nome.substring(0, 20).trim());
        } else {
            compl.setXEmi(nome.trim());
        }
        compl.setFluxo(null);
        compl.setEntrega(null);
        compl.setOrigCalc(null);
        compl.setDestCalc(null);
        // substituir as quebras de linha por espaço
        String observacoesGerais = cte.getObservacoesGerais();
        // Only the platform's own line separator is replaced, through replaceAll. With separator
        // "\n", "LINHA1\nLINHA2" becomes "LINHA1 LINHA2". Blank observations skip the replacement
        // but still reach normalizarString.
        if(StringUtils.isNotBlank(observacoesGerais))
            observacoesGerais = observacoesGerais.replaceAll(System.lineSeparator(), " ");
        compl.setXObs(normalizarString(observacoesGerais));

        // obs contribuinte
        if (cte.getObservacoesContribuinte() != null && !cte.getObservacoesContribuinte().isEmpty()) {
            // Each ObsContribuinteCte becomes one ObsCont in list order; a null or empty list adds
            // nothing.
            for (ObsContribuinteCte obs : cte.getObservacoesContribuinte())
                compl.getObsCont().add(getObsCont(obs));
        }
        // obs fisco
        if (cte.getObservacoesFisco() != null && !cte.getObservacoesFisco().isEmpty()) {
            // Fiscal observations follow the same rule, one ObsFisco per entry.
            for (ObsFiscoCte obs : cte.getObservacoesFisco())
                compl.getObsFisco().add(getObsFisco(obs));
        }
        log.debug("Concuída a conversão do objeto <Compl> do JAXB.");
        return compl;
    }

    /**
     * Both the field name and the text go through normalizarString before being set.
     */
    private TCTe.InfCte.Compl.ObsCont getObsCont(ObsContribuinteCte obsContribuinteCte) {
        log.debug("Iniciando a conversão do objeto <ObsCont> do JAXB...");
        TCTe.InfCte.Compl.ObsCont obsCont = objectFactory.createObsCont();
        obsCont.setXCampo(normalizarString(obsContribuinteCte.getCampo()));
        obsCont.setXTexto(normalizarString(obsContribuinteCte.getTexto()));
        log.debug("Concuída a conversão do objeto <ObsCont> do JAXB.");
        return obsCont;
    }

    private TCTe.InfCte.Compl.ObsFisco getObsFisco(ObsFiscoCte obsFiscoCte) {
        log.debug("Iniciando a conversão do objeto <ObsFisco> do JAXB...");
        TCTe.InfCte.Compl.ObsFisco obsFisco = objectFactory.createObsFisco();
        obsFisco.setXCampo(normalizarString(obsFiscoCte.getCampo()));
        obsFisco.setXTexto(normalizarString(obsFiscoCte.getTexto()));
        log.debug("Concuída a conversão do objeto <ObsFisco> do JAXB.");
        return obsFisco;
    }

    /**
     * Builds the emitente group from EmpresaHelper's logged company, not from the emitente
     * argument. The argument is consulted only to decide whether xFant is written, and xFant
     * itself comes from the company. The homologação name depends on the ambiente argument rather
     * than ambienteHomologacao. CRT is the fixed literal "1".
     */
    private TCTe.InfCte.Emit getEmit(ClienteFornecedor emitente, String ambiente) {
        log.debug("Iniciando a conversão do objeto <Emit> do JAXB...");
        Empresa empresa = EmpresaHelper.getEmpresaLogada();
        TCTe.InfCte.Emit emit = objectFactory.createEmit();
        emit.setCNPJ(empresa.getCnpj());
        emit.setXNome(ambiente.equals(AmbienteConhecimentoTransporteEnum.HOMOLOGACAO.getCodigo()) ? mensagemHomologacao : normalizarString(empresa.getRazaoSocial()));
        if (StringUtils.isNotEmpty(emitente.getNomeFantasia()))
            emit.setXFant(normalizarString(empresa.getNomeFantasia()));
        // The company's IE follows the same ICMS-contribution rule as the parties, and only the
        // CONTRIBUINTE IE is normalized.
        if (empresa.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE))
            emit.setIE(normalizarString(empresa.getInscricaoEstadual()));
        else if (empresa.getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO))
            emit.setIE(isento);
        else
            emit.setIE(null);
        emit.setEnderEmit(getEndeEmi(empresa));
        emit.setCrt("1");
        log.debug("Concuída a conversão do objeto <Emit> do JAXB.");
        return emit;
    }

    /**
     * Unlike getEndereco, this has no exterior branch. UF comes from TUFSemEX.valueOf, which
     * throws IllegalArgumentException for a sigla without a constant. The CEP is written
     * unconditionally and without normalizarString.
     */
    private TEndeEmi getEndeEmi(Empresa endEmitente) {
        log.debug("Iniciando a conversão do objeto <TEndeEmi> do JAXB...");
        TEndeEmi endeEmi = objectFactory.createTEndeEmi();
        endeEmi.setXLgr(normalizarString(endEmitente.getEndereco()));
        endeEmi.setNro(normalizarString(endEmitente.getNumero()));
        if (StringUtils.isNotBlank(endEmitente.getComplemento())) {
            endeEmi.setXCpl(normalizarString(endEmitente.getComplemento()));
        }
        endeEmi.setXBairro(normalizarString(endEmitente.getBairro()));
        endeEmi.setCMun(endEmitente.getMunicipio().getId().toString());
        endeEmi.setXMun(normalizarString(endEmitente.getMunicipio().getNome()));
        endeEmi.setCEP(endEmitente.getCep());
        endeEmi.setUF(TUFSemEX.valueOf(endEmitente.getMunicipio().getEstado().getSigla()));
        if (StringUtils.isNotBlank(endEmitente.getTelefone()))
            endeEmi.setFone(endEmitente.getTelefone());
        log.debug("Concuída a conversão do objeto <TEndeEmi> do JAXB.");
        return endeEmi;
    }

    /**
     * The Endereco's municipality, or else the remetente's own, decides the exterior case. For a
     * globalized CT-e whose tomador is the destinatário, name and CNPJ come from the CT-e's
     * razaoSocialRemetente and cnpjRemetente. IE, address, phone and e-mail still come from the
     * ClienteFornecedor.
     */
    private TCTe.InfCte.Rem getRem(Cte cte) {
        log.debug("Iniciando a conversão do objeto <Rem> do JAXB...");
        ClienteFornecedor remetente = cte.getRemetente();
        TCTe.InfCte.Rem rem = objectFactory.createRem();

        Municipio municipio = cte.getEnderecoRemetente() != null ? cte.getEnderecoRemetente().getMunicipio() : cte.getRemetente().getMunicipio();

        if (cte.isGlobalizado() && cte.getTipoTomador().equals(TipoTomadorCteEnum.DESTINATARIO)) {
            rem.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : cte.getRazaoSocialRemetente()));
            rem.setCNPJ(cte.getCnpjRemetente());
        } else {
            // Para destinatário ou remetente estrangeiro, obrigatório informar os campos cUF, cPais, xNome.
            // O campo CNPJ deve ser informado com o conteúdo zerado. Para remetente ou destinatário – pessoa
            // física informar o grupo CPF
            if (municipio.getEstado().isExterior()) {
                rem.setCNPJ(cnpjZerado);
                rem.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : remetente.getNomeFantasia()));
            } else if (remetente.isPessoaJuridica()) {
                rem.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : remetente.getRazaoSocial()));
                rem.setCNPJ(remetente.getCpfCnpj());
                if (StringUtils.isNotBlank(remetente.getNomeFantasia()))
                    rem.setXFant(normalizarString(remetente.getNomeFantasia()));
            } else {
                rem.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(remetente.getNomeFantasia()));
                rem.setCPF(remetente.getCpfCnpj());
            }
        }

        // For a contributor, the IE stored on the remetente's Endereco is preferred when that
        // address exists and its IE is non-null. Otherwise the ClienteFornecedor's IE is used.
        if (remetente.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)) {
            // usa a IE do endereço do remetente, se houver
            if (cte.getEnderecoRemetente() != null && cte.getEnderecoRemetente().getInscricaoEstadual() != null) {
                rem.setIE(normalizarString(cte.getEnderecoRemetente().getInscricaoEstadual()));
            } else
                rem.setIE(normalizarString(remetente.getInscricaoEstadual()));
        } else if (remetente.getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO))
            rem.setIE(isento);
        else
            rem.setIE(null);
        // Uses the same explicit Endereco that chose the exterior branch, so address and
        // identification refer to the same municipality.
        rem.setEnderReme(getEndereco(remetente, cte.getEnderecoRemetente()));
        if (StringUtils.isNotBlank(remetente.getTelefone()))
            rem.setFone(normalizarString(remetente.getTelefone()));
        if (StringUtils.isNotBlank(remetente.getEmail()))
            rem.setEmail(remetente.getEmail());
        log.debug("Concuída a conversão do objeto <Rem> do JAXB.");
        return rem;
    }

    /**
     * Follows the tomador rules, except that an individual's name prefers a non-blank razão social
     * and falls back to nome fantasia. No xFant is written for legal entities. IE, phone and
     * e-mail are copied without normalization.
     */
    private TCTe.InfCte.Exped getExped(ClienteFornecedor expeditor, Endereco endereco) {
        log.debug("Iniciando a conversão do objeto <Exped> do JAXB...");
        TCTe.InfCte.Exped exped = objectFactory.createExped();
        Municipio municipio = endereco != null ? endereco.getMunicipio() : expeditor.getMunicipio();
        // Para destinatário ou remetente estrangeiro, obrigatório informar os campos cUF, cPais, xNome.
        // O campo CNPJ deve ser informado com o conteúdo zerado. Para remetente ou destinatário – pessoa
        // física informar o grupo CPF
        if (municipio.getEstado().isExterior()) {
            exped.setCNPJ(cnpjZerado);
            exped.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : expeditor.getNomeFantasia()));
        } else if (expeditor.isPessoaJuridica()) {
            exped.setCNPJ(expeditor.getCpfCnpj());
            exped.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : expeditor.getRazaoSocial()));
        } else {
            exped.setCPF(expeditor.getCpfCnpj());
            if (StringUtils.isNotBlank(expeditor.getRazaoSocial())) {
                exped.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : expeditor.getRazaoSocial()));
            } else
                exped.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : expeditor.getNomeFantasia()));
        }
        if (expeditor.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE))
            exped.setIE(expeditor.getInscricaoEstadual());
        else if (expeditor.getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO))
            exped.setIE(isento);
        else
            exped.setIE(null);
        exped.setEnderExped(getEndereco(expeditor, endereco));
        if (StringUtils.isNotBlank(expeditor.getTelefone()))
            exped.setFone(expeditor.getTelefone());
        if (StringUtils.isNotBlank(expeditor.getEmail()))
            exped.setEmail(expeditor.getEmail());
        log.debug("Concuída a conversão do objeto <Exped> do JAXB.");
        return exped;
    }

    /**
     * Mirrors getExped field by field for the recebedor. Its Endereco feeds both the exterior test
     * and getEndereco.
     */
    private TCTe.InfCte.Receb getReceb(ClienteFornecedor recebedor, Endereco endereco) {
        log.debug("Iniciando a conversão do objeto <Receb> do JAXB...");
        TCTe.InfCte.Receb receb = objectFactory.createReceb();
        Municipio municipio = endereco != null ? endereco.getMunicipio() : recebedor.getMunicipio();
        // Para destinatário ou remetente estrangeiro, obrigatório informar os campos cUF, cPais, xNome.
        // O campo CNPJ deve ser informado com o conteúdo zerado. Para remetente ou destinatário – pessoa
        // física informar o grupo CPF
        if (municipio.getEstado().isExterior()) {
            receb.setCNPJ(cnpjZerado);
            receb.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : recebedor.getNomeFantasia()));
        } else if (recebedor.isPessoaJuridica()) {
            receb.setCNPJ(recebedor.getCpfCnpj());
            // Here the homologação text skips normalizarString, while the exterior and individual
            // branches normalize it.
            receb.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(recebedor.getRazaoSocial()));
        } else {
            receb.setCPF(recebedor.getCpfCnpj());
            if (StringUtils.isNotBlank(recebedor.getRazaoSocial())) {
                receb.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : recebedor.getRazaoSocial()));
            } else
                receb.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : recebedor.getNomeFantasia()));
        }
        if (recebedor.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE))
            receb.setIE(recebedor.getInscricaoEstadual());
        else if (recebedor.getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO))
            receb.setIE(isento);
        else
            receb.setIE(null);
        receb.setEnderReceb(getEndereco(recebedor, endereco));
        if (StringUtils.isNotBlank(recebedor.getTelefone()))
            receb.setFone(recebedor.getTelefone());
        if (StringUtils.isNotBlank(recebedor.getEmail()))
            receb.setEmail(recebedor.getEmail());
        log.debug("Concuída a conversão do objeto <Receb> do JAXB.");
        return receb;
    }

    /**
     * getEnderecoDestinatario_2 is the explicit address. A globalized CT-e with tomador REMETENTE
     * takes name and CNPJ from the CT-e's destinatário fields, mirroring getRem.
     */
    private TCTe.InfCte.Dest getDest(ClienteFornecedor destinatario, Cte cte) {
        log.debug("Iniciando a conversão do objeto <Dest> do JAXB...");
        TCTe.InfCte.Dest dest = objectFactory.createDest();
        Municipio municipio = cte.getEnderecoDestinatario_2() != null ? cte.getEnderecoDestinatario_2().getMunicipio() : destinatario.getMunicipio();


        // globalizado com tomador remetente: usa os dados do destinatário informados no cte
        if (cte.isGlobalizado() && cte.getTipoTomador().equals(TipoTomadorCteEnum.REMETENTE)) {
            dest.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : cte.getRazaoSocialDestinatario()));
            dest.setCNPJ(cte.getCnpjDestinatario());
        } else {
            // Para destinatário ou remetente estrangeiro, obrigatório informar os campos cUF, cPais, xNome.
            // O campo CNPJ deve ser informado com o conteúdo zerado. Para remetente ou destinatário – pessoa
            // física informar o grupo CPF
            if (municipio.getEstado().isExterior()) {
                dest.setCNPJ(cnpjZerado);
                dest.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao : destinatario.getNomeFantasia()));
            } else if (destinatario.isPessoaJuridica()) {
                dest.setCNPJ(destinatario.getCpfCnpj());
                // For a domestic legal entity, the registered razão social is used when it matches
                // the CT-e's razaoSocialDestinatario ignoring case; otherwise the CT-e's text
                // wins. Registered "Abc Ltda" with CT-e text "ABC LTDA" keeps "Abc Ltda", while
                // CT-e text "Abc Filial" is used as is. The registered razão social must be
                // non-null.
                dest.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao :
                        destinatario.getRazaoSocial().equalsIgnoreCase(cte.getRazaoSocialDestinatario())
                                ? destinatario.getRazaoSocial() : cte.getRazaoSocialDestinatario()));
            } else {
                // Individuals use the same case-insensitive comparison against nome fantasia,
                // which must be non-null.
                dest.setCPF(destinatario.getCpfCnpj());
                dest.setXNome(normalizarString(ambienteHomologacao ? mensagemHomologacao :
                        destinatario.getNomeFantasia().equalsIgnoreCase(cte.getRazaoSocialDestinatario())
                                ? destinatario.getNomeFantasia() : cte.getRazaoSocialDestinatario()));
            }
        }

        // As in getRem, a contributor's IE is taken from the chosen address when that address
        // carries one, otherwise from the registration.
        if (destinatario.getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)) {
            // usa a IE do endereço do destinatário, se houver
            if (cte.getEnderecoDestinatario_2() != null && cte.getEnderecoDestinatario_2().getInscricaoEstadual() != null) {
                dest.setIE(normalizarString(cte.getEnderecoDestinatario_2().getInscricaoEstadual()));
            } else
                dest.setIE(normalizarString(destinatario.getInscricaoEstadual()));
        } else if (destinatario.getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO))
            dest.setIE(isento);
        else
            dest.setIE(null);
        dest.setEnderDest(getEndereco(destinatario, cte.getEnderecoDestinatario_2()));
        if (StringUtils.isNotBlank(destinatario.getTelefone()))
            dest.setFone(normalizarString(destinatario.getTelefone()));
        if (StringUtils.isNotBlank(destinatario.getEmail()))
            dest.setEmail(destinatario.getEmail());
        log.debug("Concuída a conversão do objeto <Dest> do JAXB.");
        return dest;
    }

    /**
     * The total and received values pass through formatarBigDecimal. Each ItemServico becomes one
     * Comp holding its name and value, in list order; a null or empty list adds none.
     */
    private TCTe.InfCte.VPrest getVPrest(Cte cte) {
        log.debug("Iniciando a conversão do objeto <vPrest> do JAXB...");
        TCTe.InfCte.VPrest vPrest = objectFactory.createVPrest();
        vPrest.setVTPrest(formatarBigDecimal(cte.getValorPrestacaoServico()));
        vPrest.setVRec(formatarBigDecimal(cte.getValorRecebido()));
        if (cte.getItensServicos() != null && !cte.getItensServicos().isEmpty())
            for (ItemServico item : cte.getItensServicos())
                vPrest.getComp().add(getComp(item));
        log.debug("Concuída a conversão do objeto <vPrest> do JAXB.");
        return vPrest;
    }

    private TCTe.InfCte.VPrest.Comp getComp(ItemServico item) {
        log.debug("Iniciando a conversão do objeto <comp> do JAXB...");
        TCTe.InfCte.VPrest.Comp comp = objectFactory.createComp();
        comp.setXNome(normalizarString(item.getNomeServico()));
        comp.setVComp(formatarBigDecimal(item.getValor()));
        log.debug("Concuída a conversão do objeto <comp> do JAXB.");
        return comp;
    }

    /**
     * ICMS is always built by getImp. infAdFisco is added only when non-blank, and the ICMSUFFim
     * partilha group only when isCteComIcmsPartilha is true.
     */
    private TCTe.InfCte.Imp getImposto(Cte cte) {
        log.debug("Iniciando a conversão do objeto <imp> do JAXB...");
        TCTe.InfCte.Imp imp = objectFactory.createImp();
        imp.setICMS(getImp(cte));
        if (StringUtils.isNotBlank(cte.getInfoAdicionalFisco()))
            imp.setInfAdFisco(normalizarString(cte.getInfoAdicionalFisco()));

        if (cte.isCteComIcmsPartilha())
            imp.setICMSUFFim(getIcmsUfFim(cte));

        log.debug("Concuída a conversão do objeto <imp> do JAXB.");
        return imp;
    }

    /**
     * Copies seven partilha values one to one through formatarBigDecimal; nothing is recalculated
     * from the rates.
     */
    private TCTe.InfCte.Imp.ICMSUFFim getIcmsUfFim(Cte cte) {
        log.debug("Iniciando a conversão do objeto <ICMSUFFim> do JAXB...");
        TCTe.InfCte.Imp.ICMSUFFim icmsUfFim = objectFactory.createICMSUFFim();

        icmsUfFim.setVBCUFFim(formatarBigDecimal(cte.getValorBcIcmsUfFin()));
        icmsUfFim.setPFCPUFFim(formatarBigDecimal(cte.getPercFCPUfFim()));
        icmsUfFim.setPICMSInter(formatarBigDecimal(cte.getAliquotaUFInter()));
        icmsUfFim.setPICMSUFFim(formatarBigDecimal(cte.getAliquotaUfFim()));
        icmsUfFim.setVFCPUFFim(formatarBigDecimal(cte.getValorFcpFim()));
        icmsUfFim.setVICMSUFFim(formatarBigDecimal(cte.getValorICMSUfFimPart()));
        icmsUfFim.setVICMSUFIni(formatarBigDecimal(cte.getValorICMSUfInicPart()));

        log.debug("Concuída a conversão do objeto <ICMSUFFim> do JAXB.");
        return icmsUfFim;
    }

    /**
     * Chooses the ICMS group with independent if statements, so a CST matching none of ICMS_00,
     * ICMS_20, an isento CST, ICMS_60 or ICMS_90 leaves TImp empty. For ICMS_90, the emitente
     * company's estado is compared with the início municipality's estado: equal gives ICMS90,
     * different gives ICMSOutraUF.
     */
    private TImp getImp(Cte cte) {
        log.debug("Iniciando a conversão do objeto <tImp> do JAXB...");
        TImp imp = objectFactory.createTImp();
        if (cte.getCstIcmsCte().equals(CstIcmsCteEnum.ICMS_00))
            imp.setICMS00(getICMS00(cte));
        if (cte.getCstIcmsCte().equals(CstIcmsCteEnum.ICMS_20))
            imp.setICMS20(getICMS20(cte));
        // The else binds to the inner if, so it runs only for isento CSTs other than
        // ICMS_SIMPLES_NACIONAL, which get ICMS45 with their own code.
        if (cte.getCstIcmsCte().isIsento())
            if (cte.getCstIcmsCte().equals(CstIcmsCteEnum.ICMS_SIMPLES_NACIONAL))
                imp.setICMSSN(getICMSSN());
            else
                imp.setICMS45(getICMS45(cte));
        if (cte.getCstIcmsCte().equals(CstIcmsCteEnum.ICMS_60))
            imp.setICMS60(getICMS60(cte));
        if (cte.getCstIcmsCte().equals(CstIcmsCteEnum.ICMS_90)) {
            // Whether the two states count as the same is decided by the Estado class's equals.
            if (cte.getEmitente().getEmpresa().getMunicipio().getEstado()
                    .equals(cte.getMunicipioInicio().getEstado())) {
                imp.setICMS90(getICMS90(cte));
            } else {
                imp.setICMSOutraUF(getICMSOutraUf(cte));
            }
        }
        log.debug("Concuída a conversão do objeto <tImp> do JAXB.");
        return imp;
    }

    /**
     * Base, value and rate are copied as stored, so vICMS is not recomputed from vBC and pICMS.
     */
    private TImp.ICMS00 getICMS00(Cte cte) {
        log.debug("Iniciando a conversão do objeto <ICMS00> do JAXB...");
        TImp.ICMS00 icms00 = objectFactory.createICMS00();
        icms00.setCST(cte.getCstIcmsCte().getCodigo());
        icms00.setVBC(formatarBigDecimal(cte.getValorBcIcms()));
        icms00.setVICMS(formatarBigDecimal(cte.getValorIcms()));
        icms00.setPICMS(formatarBigDecimal(cte.getAliquotaIcms()));
        log.debug("Concuída a conversão do objeto <ICMS00> do JAXB.");
        return icms00;
    }

    /**
     * pRedBC is written only for a positive reduction percentage. A reduction of 33.33 is written;
     * a null or zero reduction omits the element.
     */
    private TImp.ICMS20 getICMS20(Cte cte) {
        log.debug("Iniciando a conversão do objeto <ICMS20> do JAXB...");
        TImp.ICMS20 icms20 = objectFactory.createICMS20();
        icms20.setCST(cte.getCstIcmsCte().getCodigo());
        if (cte.getPercRedBcIcms() != null && cte.getPercRedBcIcms().compareTo(BigDecimal.ZERO) > 0)
            icms20.setPRedBC(formatarBigDecimal(cte.getPercRedBcIcms()));
        icms20.setVBC(formatarBigDecimal(cte.getValorBcIcms()));
        icms20.setVICMS(formatarBigDecimal(cte.getValorIcms()));
        icms20.setPICMS(formatarBigDecimal(cte.getAliquotaIcms()));
        log.debug("Concuída a conversão do objeto <ICMS20> do JAXB.");
        return icms20;
    }

    private TImp.ICMS45 getICMS45(Cte cte) {
        log.debug("Iniciando a conversão do objeto <ICMS45> do JAXB...");
        TImp.ICMS45 icms45 = objectFactory.createICMS45();
        icms45.setCST(cte.getCstIcmsCte().getCodigo());
        log.debug("Concuída a conversão do objeto <ICMS45> do JAXB.");
        return icms45;
    }

    /**
     * The retained-ST fields reuse the Cte's ordinary ICMS base, value and rate. vCred is written
     * only when the credit value is greater than zero.
     */
    private TImp.ICMS60 getICMS60(Cte cte) {
        log.debug("Iniciando a conversão do objeto <ICMS60> do JAXB...");
        TImp.ICMS60 icms60 = objectFactory.createICMS60();
        icms60.setCST(cte.getCstIcmsCte().getCodigo());
        icms60.setVBCSTRet(formatarBigDecimal(cte.getValorBcIcms()));
        icms60.setVICMSSTRet(formatarBigDecimal(cte.getValorIcms()));
        icms60.setPICMSSTRet(formatarBigDecimal(cte.getAliquotaIcms()));
        if (cte.getValorCreditoIcms() != null && cte.getValorCreditoIcms().compareTo(BigDecimal.ZERO) > 0)
            icms60.setVCred(formatarBigDecimal(cte.getValorCreditoIcms()));
        log.debug("Concuída a conversão do objeto <ICMS60> do JAXB.");
        return icms60;
    }

    /**
     * The optional pRedBC and vCred follow the same positive-only rule as ICMS20 and ICMS60.
     */
    private TImp.ICMS90 getICMS90(Cte cte) {
        log.debug("Iniciando a conversão do objeto <ICMS90> do JAXB...");
        TImp.ICMS90 icms90 = objectFactory.createICMS90();
        icms90.setCST(cte.getCstIcmsCte().getCodigo());
        if (cte.getPercRedBcIcms() != null && cte.getPercRedBcIcms().compareTo(BigDecimal.ZERO) > 0)
            icms90.setPRedBC(formatarBigDecimal(cte.getPercRedBcIcms()));
        icms90.setVBC(formatarBigDecimal(cte.getValorBcIcms()));
        icms90.setPICMS(formatarBigDecimal(cte.getAliquotaIcms()));
        icms90.setVICMS(formatarBigDecimal(cte.getValorIcms()));
        if (cte.getValorCreditoIcms() != null && cte.getValorCreditoIcms().compareTo(BigDecimal.ZERO) > 0)
            icms90.setVCred(formatarBigDecimal(cte.getValorCreditoIcms()));
        log.debug("Concuída a conversão do objeto <ICMS90> do JAXB.");
        return icms90;
    }

    /**
     * Copies the same base, rate, value and optional reduction as ICMS90 under the OutraUF names,
     * with no credit field.
     */
    private TImp.ICMSOutraUF getICMSOutraUf(Cte cte) {
        log.debug("Iniciando a conversão do objeto <ICMSOutraUF> do JAXB...");
        TImp.ICMSOutraUF icmsOutraUf = objectFactory.createICMSOutraUF();
        icmsOutraUf.setCST(cte.getCstIcmsCte().getCodigo());
        if (cte.getPercRedBcIcms() != null && cte.getPercRedBcIcms().compareTo(BigDecimal.ZERO) > 0)
            icmsOutraUf.setPRedBCOutraUF(formatarBigDecimal(cte.getPercRedBcIcms()));
        icmsOutraUf.setVBCOutraUF(formatarBigDecimal(cte.getValorBcIcms()));
        icmsOutraUf.setPICMSOutraUF(formatarBigDecimal(cte.getAliquotaIcms()));
        icmsOutraUf.setVICMSOutraUF(formatarBigDecimal(cte.getValorIcms()));
        log.debug("Concuída a conversão do objeto <ICMSOutraUF> do JAXB.");
        return icmsOutraUf;
    }

    /**
     * Fixed content: CST "90" and indSN "1"; nothing is read from the Cte.
     */
    private TImp.ICMSSN getICMSSN() {
        log.debug("Iniciando a conversão do objeto <ICMSSN> do JAXB...");
        TImp.ICMSSN icmssn = objectFactory.createICMSSN();
        icmssn.setCST("90");
        icmssn.setIndSN("1");
        log.debug("Concuída a conversão do objeto <ICMSSN> do JAXB.");
        return icmssn;
    }

    /**
     * Maps a producer note to infNF. The PIN is added only when getPinSuframa is non-null. nPeso
     * is added only for a positive total weight, through formatarBigDecimalTresCasas, while the
     * money fields use formatarBigDecimal.
     */
    private TCTe.InfCte.InfCTeNorm.InfDoc.InfNF getInfNF(NotaProdutorCte nf) {
        log.debug("Iniciando a conversão do objeto <infNF> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfDoc.InfNF infNf = objectFactory.createInfNF();
        infNf.setMod(nf.getModelo().getCodigo());
        infNf.setSerie(nf.getSerie());
        infNf.setNCFOP(nf.getCfop().getCodigo());
        infNf.setNDoc(nf.getNumero().toString());
        infNf.setDEmi(formatarData(nf.getDataEmissao()));
        if(nf.getPinSuframa() != null)
            infNf.setPIN(nf.getPinSuframa().toString());
        infNf.setVBC(formatarBigDecimal(nf.getValorBaseCalculoIcms()));
        infNf.setVBCST(formatarBigDecimal(nf.getValorBcIcmsSt()));
        infNf.setVICMS(formatarBigDecimal(nf.getValorIcms()));
        infNf.setVNF(formatarBigDecimal(nf.getValorTotalNf()));
        infNf.setVProd(formatarBigDecimal(nf.getValorProdutos()));
        infNf.setVST(formatarBigDecimal(nf.getValorIcmsSt()));
        if (nf.getPesoTotalKg() != null && nf.getPesoTotalKg().compareTo(BigDecimal.ZERO) > 0)
            infNf.setNPeso(formatarBigDecimalTresCasas(nf.getPesoTotalKg()));
        log.debug("Concuída a conversão do objeto <infNF> do JAXB.");
        return infNf;
    }

    /**
     * Only the NF-e access key and, when present, the SUFRAMA PIN are sent for each referenced
     * NF-e.
     */
    private TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe getInfNFe(NotaFiscalCte nf) {
        log.debug("Iniciando a conversão do objeto <infNFe> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe infNfe = objectFactory.createInfNFe();
        infNfe.setChave(nf.getChaveAcesso());
        if(nf.getPinSuframa() != null)
            infNfe.setPIN(nf.getPinSuframa().toString());
        log.debug("Concuída a conversão do objeto <infNFe> do JAXB.");
        return infNfe;
    }

    /**
     * tpDoc is always written from the origin document type. The description, number, emission
     * date and value are each written only when present, and the description also needs non-blank
     * text.
     */
    private TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros getInfOutros(OutroDocumento outroDoc) {
        log.debug("Iniciando a conversão do objeto <infOutros> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfDoc.InfOutros infOutro = objectFactory.createInfOutros();
        infOutro.setTpDoc(outroDoc.getTipoDocumentoOrigem().getCodigo());
        if (StringUtils.isNotBlank(outroDoc.getDescricaoOutros()))
            infOutro.setDescOutros(normalizarString(outroDoc.getDescricaoOutros()));
        if (outroDoc.getNumero() != null) {
            infOutro.setNDoc(outroDoc.getNumero().toString());
        }
        if (outroDoc.getDataEmissao() != null)
            infOutro.setDEmi(formatarData(outroDoc.getDataEmissao()));
        if (outroDoc.getValor() != null)
            infOutro.setVDocFisc(formatarBigDecimal(outroDoc.getValor()));
        log.debug("Concuída a conversão do objeto <infOutros> do JAXB.");
        return infOutro;
    }

    /**
     * infCarga and infModal are always built. Only the document list matching getTipoDocumento is
     * copied: NFE fills infNFe, OUTROS_DOCUMENTOS fills infOutros, NOTAS_FISCAIS fills infNF.
     * Lists held for other types are ignored. getTipoDocumento must be non-null whenever any of
     * those lists is non-null.
     */
    private TCTe.InfCte.InfCTeNorm getInfCTeNormal(Cte cte) {
        log.debug("Iniciando a conversão do objeto <infCTeNorm> do JAXB...");
        TCTe.InfCte.InfCTeNorm infCteNorm = objectFactory.createInfCTeNorm();
        infCteNorm.setInfCarga(getInfCarga(cte));
        if (cte.getDocumentoAnterior() != null) {
            infCteNorm.setDocAnt(getDocAnt(cte));
        }
        // notas modelo 55
        if (cte.getNotasFiscais() != null && cte.getTipoDocumento().equals(TipoDocumentosCteEnum.NFE)) {
            for (NotaFiscalCte nf : cte.getNotasFiscais())
                infCteNorm.getInfDoc().getInfNFe().add(getInfNFe(nf));
        }
        // outros
        if (cte.getOutrosDocumentos() != null && cte.getTipoDocumento().equals(TipoDocumentosCteEnum.OUTROS_DOCUMENTOS)) {
            for (OutroDocumento outroDoc : cte.getOutrosDocumentos())
                infCteNorm.getInfDoc().getInfOutros().add(getInfOutros(outroDoc));
        }
        // Notas do produtor
        if (cte.getNotasFiscaisProdutor() != null && cte.getTipoDocumento().equals(TipoDocumentosCteEnum.NOTAS_FISCAIS)) {
            for (NotaProdutorCte notaProd : cte.getNotasFiscaisProdutor())
                infCteNorm.getInfDoc().getInfNF().add(getInfNF(notaProd));
        }
        // The modal payload is always built as road transport from getModalRodoviario, whatever
        // value getIde wrote from getModal.
        infCteNorm.setInfModal(getInfModal(cte));
        // infCteSub is attached only for SUBSTITUTO; a NORMAL CT-e reaching this method leaves it
        // unset.
        if (cte.getTipoCTE().equals(TipoCteEnum.SUBSTITUTO)) {
            infCteNorm.setInfCteSub(getInfCteSub(cte));
        }

        // getInfGlobalizado is called only when the CT-e is globalized and its observation has
        // non-whitespace text.
        if(cte.isGlobalizado() && StringUtils.isNotBlank(cte.getObservacoesGlobalizado()))
            infCteNorm.setInfGlobalizado(getInfGlobalizado(cte));

        log.debug("Concuída a conversão do objeto <infCTeNorm> do JAXB.");
        return infCteNorm;
    }

    /**
     * Copies the globalizado observation through normalizarString into the only field of the
     * group.
     */
    private TCTe.InfCte.InfCTeNorm.InfGlobalizado getInfGlobalizado(Cte cte) {
        log.debug("Iniciando a conversão do objeto <InfGlobalizado> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfGlobalizado infGlobalizado = objectFactory.createInfGlobalizado();
        infGlobalizado.setXObs(normalizarString(cte.getObservacoesGlobalizado()));

        return infGlobalizado;
    }

    /**
     * Adds one EmiDocAnt per emissor of the previous-document record, in list order; getEmissores
     * must return a non-null collection.
     */
    private TCTe.InfCte.InfCTeNorm.DocAnt getDocAnt(Cte cte) {
        TCTe.InfCte.InfCTeNorm.DocAnt docAnt = objectFactory.createDocAnt();
        for (EmissorDocumentoAnterior emissor : cte.getDocumentoAnterior().getEmissores()) {
            docAnt.getEmiDocAnt().add(getEmitDocAnt(emissor));
        }
        return docAnt;
    }

    /**
     * Uses CPF when the emissor is flagged pessoa física and CNPJ otherwise. xNome prefers a
     * non-null nome fantasia, even an empty one, over razão social. IE and UF come straight from
     * the ClienteFornecedor's registration.
     */
    private TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt getEmitDocAnt(EmissorDocumentoAnterior emissor) {
        TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt emiDocAnt = objectFactory.createEmiDocAnt();
        if (emissor.getClienteFornecedor().isPessoaFisica()) {
            emiDocAnt.setCPF(emissor.getClienteFornecedor().getCpfCnpj());
        } else {
            emiDocAnt.setCNPJ(emissor.getClienteFornecedor().getCpfCnpj());
        }
        emiDocAnt.setIE(emissor.getClienteFornecedor().getInscricaoEstadual());
        emiDocAnt.setUF(TUf.fromValue(emissor.getClienteFornecedor().getMunicipio().getEstado().getSigla()));
        String nome = emissor.getClienteFornecedor().getNomeFantasia() != null ? emissor.getClienteFornecedor().getNomeFantasia()
                : emissor.getClienteFornecedor().getRazaoSocial();
        emiDocAnt.setXNome(normalizarString(nome));

        for (IdentificacaoDocAnterior identificacaoDocAnterior : emissor.getIdentificacaoDocAnteriors()) {
            emiDocAnt.getIdDocAnt().add(getIdDocAnt(identificacaoDocAnterior));
        }
        return emiDocAnt;
    }

    /**
     * Puts paper documents (number, série, subsérie, type and a date formatted as yyyy-MM-dd by
     * SimpleDateFormat) and electronic ones (access key only) into the same IdDocAnt. Both getters
     * must return non-null collections, and each paper document needs a non-null emission date.
     */
    private TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt getIdDocAnt(IdentificacaoDocAnterior identificacaoDocAnterior) {
        TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt idDocAnt = objectFactory.createIdDocAnt();

        for (DocumentoAnteriorPapel doc : identificacaoDocAnterior.getDocAntePapel()) {
            TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntPap papel = objectFactory.createIdDocAntPap();
            papel.setNDoc(doc.getNumeroDocumento());
            papel.setSerie(doc.getSerie());
            papel.setSubser(doc.getSubserie());
            papel.setTpDoc(doc.getTipoDocumento());
            papel.setDEmi(new SimpleDateFormat("yyyy-MM-dd").format(doc.getDataEmissao()));
            idDocAnt.getIdDocAntPap().add(papel);
        }
        for (DocumentoAnteriorEletronico doc : identificacaoDocAnterior.getDocAnteEle()) {
            TCTe.InfCte.InfCTeNorm.DocAnt.EmiDocAnt.IdDocAnt.IdDocAntEle eletronico = objectFactory.createIdDocAntEle();
            eletronico.setChCTe(doc.getChaveAcesso());
            idDocAnt.getIdDocAntEle().add(eletronico);
        }
        return idDocAnt;
    }

    /**
     * The cargo value and predominant product are always written, and xOutCat only when non-blank.
     * Each QuantidadeCarga adds one infQ in list order.
     */
    private TCTe.InfCte.InfCTeNorm.InfCarga getInfCarga(Cte cte) {
        log.debug("Iniciando a conversão do objeto <infCarga> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfCarga infCarga = objectFactory.createInfCarga();
        infCarga.setVCarga(formatarBigDecimal(cte.getValorCarga()));
        infCarga.setProPred(normalizarString(cte.getProdutoPredominante()));
        if (StringUtils.isNotBlank(cte.getOutrasInfCarga()))
            infCarga.setXOutCat(normalizarString(cte.getOutrasInfCarga()));
        if (cte.getQuantidadesCargas() != null && !cte.getQuantidadesCargas().isEmpty()) {
            for (QuantidadeCarga qtde : cte.getQuantidadesCargas())
                infCarga.getInfQ().add(getInfQ(qtde));
        }
        log.debug("Concuída a conversão do objeto <infCarga> do JAXB.");
        return infCarga;
    }

    /**
     * The unit code is copied as is, the measure type is normalized, and the quantity goes through
     * formatarBigDecimalQuatroCasas.
     */
    private TCTe.InfCte.InfCTeNorm.InfCarga.InfQ getInfQ(QuantidadeCarga qtde) {
        log.debug("Iniciando a conversão do objeto <infQ> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfCarga.InfQ infQ = objectFactory.createInfQ();
        infQ.setCUnid(qtde.getCodigoMedida());
        infQ.setTpMed(normalizarString(qtde.getTipoMedida()));
        infQ.setQCarga(formatarBigDecimalQuatroCasas(qtde.getQuantidade()));
        log.debug("Concuída a conversão do objeto <infQ> do JAXB.");
        return infQ;
    }

    /**
     * versaoModal comes from the Cte, and the Rodo built by getRodo is placed in the generic any
     * slot.
     */
    private TCTe.InfCte.InfCTeNorm.InfModal getInfModal(Cte cte) {
        log.debug("Iniciando a conversão do objeto <infModal> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfModal infModal = objectFactory.createInfModal();
        infModal.setVersaoModal(cte.getVersaoModal());
        infModal.setAny(getRodo(cte.getModalRodoviario()));
        log.debug("Concuída a conversão do objeto <infModal> do JAXB.");
        return infModal;
    }

    /**
     * chCte is the key of the CT-e being substituted. indAlteraToma is "1" only when the tomador
     * changed; otherwise it stays null. No tomaICMS group is attached here.
     */
    private TCTe.InfCte.InfCTeNorm.InfCteSub getInfCteSub(Cte cte) {
        log.debug("Iniciando a conversão do objeto <infCteSub> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfCteSub infCteSub = objectFactory.createInfCteSub();
        infCteSub.setChCte(cte.getChaveAcessoSubstituicao());
        if (cte.isTomadorAlteradoCteSubstituto())
            infCteSub.setIndAlteraToma("1");

        log.debug("Concuída a conversão do objeto <infCteSub> do JAXB.");
        return infCteSub;
    }

    /**
     * Selects one reference by the substituted document type: NFE gives refNFe from the tomador's
     * NF-e key, NF gives refNF from getRefNF, and CTE gives refCte from the tomador's CT-e key. A
     * null or any other type returns an empty TomaICMS.
     */
    private TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS getTomaICMS(Cte cte) {
        log.debug("Iniciando a conversão do objeto <tomaICMS> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS tomaICMS = objectFactory.createTomaICMS();
        if (cte.getTipoDocumentoCteSubstituto() != null
                && cte.getTipoDocumentoCteSubstituto().equals(TipoDocumentoCteSubstituidoEnum.NFE))
            tomaICMS.setRefNFe(cte.getChaveAcessoNfeTomador());
        else if (cte.getTipoDocumentoCteSubstituto() != null
                && cte.getTipoDocumentoCteSubstituto().equals(TipoDocumentoCteSubstituidoEnum.NF))
            tomaICMS.setRefNF(getRefNF(cte));
        else if (cte.getTipoDocumentoCteSubstituto() != null
                && cte.getTipoDocumentoCteSubstituto().equals(TipoDocumentoCteSubstituidoEnum.CTE))
            tomaICMS.setRefCte(cte.getChaveAcessoCteTomador());
        log.debug("Concuída a conversão do objeto <tomaICMS> do JAXB.");
        return tomaICMS;
    }

    /**
     * Subsérie is optional. Model, série and number must be non-null because toString is called on
     * them directly.
     */
    private TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF getRefNF(Cte cte) {
        log.debug("Iniciando a conversão do objeto <refNF> do JAXB...");
        TCTe.InfCte.InfCTeNorm.InfCteSub.TomaICMS.RefNF refNF = objectFactory.createRefNF();
        refNF.setCNPJ(cte.getCnpjEmitenteDoc());
        refNF.setMod(cte.getModeloDoc().toString());
        refNF.setSerie(cte.getSerieDoc().toString());
        if (cte.getSubserieDoc() != null)
            refNF.setSubserie(cte.getSubserieDoc().toString());
        refNF.setNro(cte.getNumeroDoc().toString());
        refNF.setValor(formatarBigDecimal(cte.getValorDoc()));
        refNF.setDEmi(formatarData(cte.getDataEmissaoDoc()));
        log.debug("Concuída a conversão do objeto <refNF> do JAXB.");
        return refNF;
    }

    /**
     * Only the key of the complemented CT-e is sent in this block.
     */
    private TCTe.InfCte.InfCteComp getInfCteComp(Cte cte) {
        log.debug("Iniciando a conversão do objeto <infCteComp> do JAXB...");
        TCTe.InfCte.InfCteComp infCteComp = objectFactory.createInfCteComp();
        infCteComp.setChCTe(cte.getChaveAcessoCteComplementado());
        log.debug("Concuída a conversão do objeto <infCteComp> do JAXB.");
        return infCteComp;
    }

    /**
     * Holds the key of the annulled CT-e plus the tomador's declaration date, formatted by
     * formatarData.
     */
    private TCTe.InfCte.InfCteAnu getInfCteAnu(Cte cte) {
        log.debug("Iniciando a conversão do objeto <infCteAnu> do JAXB...");
        TCTe.InfCte.InfCteAnu infCteAnu = objectFactory.createInfCteAnu();
        infCteAnu.setChCte(cte.getChaveAcessoAnulado());
        infCteAnu.setDEmi(formatarData(cte.getDataDeclaracaoTomador()));
        log.debug("Concuída a conversão do objeto <infCteAnu> do JAXB.");
        return infCteAnu;
    }

    /**
     * Chooses the field by length: more than 11 characters goes to CNPJ, otherwise to CPF.
     * "12345678000195" (14) becomes CNPJ and "12345678909" (11) becomes CPF.
     */
    private TCTe.InfCte.AutXML getAutXML(String cpfCnpj) {
        log.debug("Iniciando a conversão do objeto <autXML> do JAXB...");
        TCTe.InfCte.AutXML autXml = objectFactory.createInfCteAutXML();
        if (cpfCnpj.length() > 11)
            autXml.setCNPJ(cpfCnpj);
        else
            autXml.setCPF(cpfCnpj);
        log.debug("Concuída a conversão do objeto <autXML> do JAXB.");
        return autXml;
    }

    /**
     * Fills CNPJ, contact name, e-mail and phone from SoftwareHouseEnum, giving the same values
     * for every CT-e.
     */
    private TRespTec getInfRespTec() {
        log.info("Iniciando a converção do objeto TRespTec do JAXB...");
        TRespTec respTec = objectFactory.createInfRespTec();
        respTec.setCNPJ(SoftwareHouseEnum.CNPJ.getValue());
        respTec.setXContato(SoftwareHouseEnum.NOME_CONTATO.getValue());
        respTec.setEmail(SoftwareHouseEnum.EMAIL_CONTATO.getValue());
        respTec.setFone(SoftwareHouseEnum.TELEFONE_CONTATO.getValue());
        return respTec;
    }

    /**
     * RNTRC is always copied, so modal must be non-null. Each OrdemColetaCte adds one occ in list
     * order, and none are added when the list is null or empty.
     */
    private Rodo getRodo(ModalRodoviario modal) {
        log.debug("Iniciando a conversão do objeto <rodo> do JAXB...");
        Rodo rodo = objectFactory.createRodo();
        rodo.setRNTRC(modal.getRntrc());
        if (modal.getOrdensColetas() != null && !modal.getOrdensColetas().isEmpty()) {
            for (OrdemColetaCte ordemColeta : modal.getOrdensColetas()) {
                rodo.getOcc().add(getOcc(ordemColeta));
            }
        }
        log.debug("Concuída a conversão do objeto <rodo> do JAXB.");
        return rodo;
    }

    /**
     * Série is optional, but the number must be non-null. The emitter group is always built
     * through getEmiOcc.
     */
    private Rodo.Occ getOcc(OrdemColetaCte ordemColeta) {
        log.debug("Iniciando a conversão do objeto <occ> do JAXB...");
        Rodo.Occ occ = objectFactory.createOcc();
        if (ordemColeta.getSerie() != null)
            occ.setSerie(ordemColeta.getSerie().toString());
        occ.setNOcc(ordemColeta.getNumero().toString());
        occ.setDEmi(formatarData(ordemColeta.getDataEmissao()));
        occ.setEmiOcc(getEmiOcc(ordemColeta));
        log.debug("Concuída a conversão do objeto <occ> do JAXB.");
        return occ;
    }

    /**
     * cInt is written only for a positive internal code. UF uses TUf.valueOf on the state sigla,
     * which throws IllegalArgumentException for a sigla with no constant.
     */
    private Rodo.Occ.EmiOcc getEmiOcc(OrdemColetaCte ordem) {
        log.debug("Iniciando a conversão do objeto <emiOcc> do JAXB...");
        Rodo.Occ.EmiOcc emiOcc = objectFactory.createEmiOcc();
        emiOcc.setCNPJ(ordem.getCnpj());
        if (ordem.getCodigoInterno() != null && ordem.getCodigoInterno() > 0L)
            emiOcc.setCInt(ordem.getCodigoInterno().toString());
        emiOcc.setIE(ordem.getInscricaoEstadual());
        emiOcc.setUF(TUf.valueOf(ordem.getUf().getSigla()));
        if (StringUtils.isNotBlank(ordem.getTelefone()))
            emiOcc.setFone(ordem.getTelefone());
        log.debug("Concuída a conversão do objeto <emiOcc> do JAXB.");
        return emiOcc;
    }

    /**
     * Static, so it uses the constructor rather than the factory. It copies version and
     * environment from the lot-sending return into a new receipt query.
     */
    public static TConsReciCTe getTConsReciCTe(TRetEnviCTe retornoLote) {
        TConsReciCTe consRecNFe = new TConsReciCTe();
        consRecNFe.setVersao(retornoLote.getVersao());
        consRecNFe.setTpAmb(retornoLote.getTpAmb());
        return consRecNFe;
    }

    /**
     * Rebuilds the full key from getChaveAcessoSemDV through gerarChaveDeAcesso instead of reading
     * the stored key. It then sets the fixed version "4.00" and service "CONSULTAR".
     */
    public static TConsSitCTe getTConsSitCTe(Cte cte) {
        TConsSitCTe consulta = new TConsSitCTe();
        consulta.setChCTe(gerarChaveDeAcesso(cte.getChaveAcessoSemDV()));
        consulta.setVersao("4.00");
        consulta.setTpAmb(cte.getAmbiente());
        consulta.setXServ("CONSULTAR");
        return consulta;
    }

    /**
     * Takes the version, environment code and UF from the CTeConfig; the service text is fixed to
     * "STATUS".
     */
    public static TConsStatServ getTConsStatServ(CTeWebServiceManager.CTeConfig conf) {
        TConsStatServ consultaStatus = new TConsStatServ();
        consultaStatus.setVersao(conf.getVersaoDados());
        consultaStatus.setTpAmb(conf.getAmbiente().getCodigo());
        consultaStatus.setcUF(conf.getUf());
        consultaStatus.setXServ("STATUS");
        return consultaStatus;
    }

    /**
     * Builds the version "4.00" event envelope around getInfEventoCancelamento, passing the
     * caller's justification through unchanged.
     */
    public static TEventoCancelamento getTEventoCancelamento(String just, Cte cte) {
        TEventoCancelamento evento = new TEventoCancelamento();
        evento.setVersao("4.00");
        evento.setInfEvento(getInfEventoCancelamento(just, cte));
        return evento;
    }

    /**
     * The sequence number is always 1 and the event type the fixed "110111". The Id is "ID", type,
     * access key and sequence left-padded to three digits, so a 44-character key gives "ID110111"
     * + key + "001", 55 characters. cOrgao and CNPJ come from the logged company. dhEvento is
     * DateHelper.buscarDataHoraInternet formatted by formatarDataUTC.
     */
    private static TEventoCancelamento.InfEvento getInfEventoCancelamento(String just, Cte cte) {
        Long nrSeqEvento = 1L;
        String tpEvento = "110111";
        TEventoCancelamento.InfEvento infEvento = new TEventoCancelamento.InfEvento();
        infEvento.setId("ID" + tpEvento + cte.getChaveAcesso()
                + StringUtils.leftPad(nrSeqEvento.toString(), 3, '0'));
        infEvento.setCOrgao(EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado().getId().toString());
        infEvento.setTpAmb(cte.getAmbiente());
        infEvento.setCNPJ(EmpresaHelper.getEmpresaLogada().getCnpj());
        infEvento.setChCTe(cte.getChaveAcesso());
        infEvento.setDhEvento(formatarDataUTC(DateHelper.buscarDataHoraInternet()));
        infEvento.setTpEvento(tpEvento);
        infEvento.setNSeqEvento(nrSeqEvento.toString());
        infEvento.setDetEvento(getDetEvento(just, cte));
        return infEvento;
    }

    /**
     * Wraps the cancellation payload with versaoEvento "4.00".
     */
    private static TEventoCancelamento.InfEvento.DetEvento getDetEvento(String just, Cte cte) {
        TEventoCancelamento.InfEvento.DetEvento detEvento = new TEventoCancelamento.InfEvento.DetEvento();
        detEvento.setVersaoEvento("4.00");
        detEvento.setEvCancCTe(getCancelamento(just, cte));
        return detEvento;
    }

    /**
     * Uses the Cte's authorization protocol and the justification exactly as passed, without
     * normalizarString.
     */
    private static EvCancCTe getCancelamento(String just, Cte cte) {
        EvCancCTe canc = new EvCancCTe();
        canc.setDescEvento("Cancelamento");
        canc.setNProt(cte.getNumeroProtocolo());
        canc.setXJust(just);
        return canc;
    }

    /**
     * Same layout as getInfInut(Cte), but the Id and range use numeroInicial and numeroFinal. For
     * example, initial 10 and final 15 both appear in the Id through preencherZeroEsquerda with
     * width 9, and as nCTIni "10" and nCTFin "15". Série, both numbers and the company's state
     * must be non-null.
     */
    private TInutCTe.InfInut getInfInut(Inutilizacao inutilizacao) {
        log.debug("Iniciando a conversão do objeto <InfInut> do JAXB...");
        TInutCTe.InfInut infInut = objectFactory.createTInutCTeInfInut();
        Empresa empresa = EmpresaHelper.getEmpresaLogada();

        StringBuilder id = new StringBuilder("ID");
        id.append(empresa.getMunicipio().getEstado().getId());
        id.append(empresa.getCnpj());
        id.append("57");
        id.append(FormatterHelper.preencherZeroEsquerda(inutilizacao.getSerie().toString(), 3));
        id.append(FormatterHelper.preencherZeroEsquerda(inutilizacao.getNumeroInicial().toString(), 9));
        id.append(FormatterHelper.preencherZeroEsquerda(inutilizacao.getNumeroFinal().toString(), 9));
        infInut.setId(id.toString());
        infInut.setTpAmb(inutilizacao.getAmbiente());
        infInut.setXServ("INUTILIZAR");
        infInut.setCUF(empresa.getMunicipio().getEstado().getId().toString());
        // As in the Cte overload, the two-digit year comes from the current clock at the moment
        // the request is built.
        infInut.setAno(new SimpleDateFormat("yy").format(new Date()));
        infInut.setCNPJ(empresa.getCnpj());
        infInut.setMod("57");
        infInut.setSerie(inutilizacao.getSerie().toString());
        infInut.setNCTIni(inutilizacao.getNumeroInicial().toString());
        infInut.setNCTFin(inutilizacao.getNumeroFinal().toString());
        infInut.setXJust(normalizarString(inutilizacao.getMotivoInutilizacao()));

        log.debug("Concuída a conversão do objeto <InfInut> do JAXB.");
        return infInut;
    }
}
