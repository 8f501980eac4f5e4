/*
 * Builds the JAXB object trees, and three XML fragment strings, for consumer fiscal note requests:
 * note submission (batch or single), receipt, situation and status queries, cancellation events
 * and number-range disabling. The IConstrutor entry points cast the generic interfaces to the
 * consumer-note types and hand off to private builders. A note is assembled top-down by getInfNFe,
 * which calls one builder per group (ide, emit, dest, det with prod and imposto, pag, total,
 * transp, infAdic, responsible technician, intermediary), each creating its node from the shared
 * ObjectFactory. The constructor's configuration supplies the state code, environment, tax regime
 * and system version read throughout. getInfNFe first records in an instance field whether the
 * note is in homologation, and the builders that write names read that field afterwards, so one
 * instance builds one note at a time.
 */
package br.com.velvonor.emissordoc.infraestrutura.construtores;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.FormaPagamentoDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.IdentificacaoContribuicaoICMSEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.RegimeTributarioEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.SoftwareHouseEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoPessoaDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.VersaoXMLEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstPisCofinsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.FormatoDanfeEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorIntermediadorNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.IndicadorPresencaNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoFaturamentoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoOperacaoEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import br.com.velvonor.emissordoc.aplicacao.helpers.Helper;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IInutilizacaoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ILote;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICombustivelDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IFormaPagamentoDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IManifestacaoDestinatario;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IVeiculoNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.IItemNotaFiscalConsumidor;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.ILoteNfce;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.INotaFiscalConsumidor;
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
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TUfEmi;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TVeiculo;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Helpers called without a qualifier here (preencherZeroEsquerda, normalizarString, the
 * formatarBigDecimal family, formatarDataUTC, getNumbers, isLiberadoInformacoesResponsavelTecnico)
 * come from the supertypes. Their rounding and null handling decide the text of most numeric
 * fields, so check them before changing any formatting here.
 */
public class ConstrutorJaxbNFCe extends ConstrutorJaxbAbstract implements IConstrutor {

    /**
     * Created once in the constructor and used by nearly every builder to create its JAXB node.
     * getConsultarRecebimentoLoteDocumento is the exception: it creates a local factory of the
     * same type instead.
     */
    private ObjectFactory objFactory;
    private Logger log = Logger.getLogger(ConstrutorJaxbNFCe.class);
    /**
     * Source of the state (cUF, cOrgao), the environment (CSRT choice, situation query, CEST
     * gate), the tax regime (CRT, cBenef, Simples message), the system version and the UF passed
     * to the technician-info gate. The note's own tipoAmbiente is used for other fields, so the
     * two environments can differ within one request.
     */
    private WebServiceManager.EmissorDocumentoConfiguracoes configuracoes;
    /**
     * Replaces the emitter and recipient names whenever ambienteHomologacao is true. The first
     * product line uses a different fixed text, chosen in getProd from the note's environment.
     */
    private String mensagemHomologacao = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
    /**
     * False until getInfNFe runs, then overwritten for each note built. Public builders such as
     * getEmit or getDest called on their own see the value left by the last note, or false if none
     * was built yet.
     */
    private boolean ambienteHomologacao;

    /**
     * Only stores the configuration and the factory. No request is built here, and configuracoes
     * is read lazily by each builder.
     */
    public ConstrutorJaxbNFCe(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes) {
        this.objFactory = new ObjectFactory();
        this.configuracoes = configuracoes;
    }

    /**
     * The lot is cast to ILoteNfce without a check, so any other ILote implementation throws
     * ClassCastException. The returned TEnviNFe is cast to the caller's inferred T, and a mismatch
     * fails only where the result is assigned.
     */
    @Override
    public <T> T getEnviarLoteDocumentosFiscais(ILote lote) {
        return (T) getEnviNFCeFromLote((ILoteNfce) lote);
    }

    /**
     * Same cast pattern as the batch path. The single-note builder marks the request with indSinc
     * "1" where the batch path uses "0".
     */
    @Override
    public <T> T getEnviarDocumentoFiscal(IDocumentoFiscal documentoFiscal) {
        return (T) getEnviNFCe((INotaFiscalConsumidor) documentoFiscal);
    }

    /**
     * The key comes from getChaveAcesso, while the note builders use getNumeroChaveAcesso.
     * JAXB_FRAGMENT makes the marshaller omit the XML declaration, so the string can be embedded
     * in an outer message. A new JAXBContext is created on every call.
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
     * The receipt number and environment come from the lot itself (see getTConsReciNFe), not from
     * configuracoes. The object is wrapped as an element by the local factory before marshalling,
     * as in the situation query above.
     */
    @Override
    public String getConsultarRecebimentoLoteDocumento(ILote lote) throws JAXBException {
        ObjectFactory objectFactory = new ObjectFactory();
        TConsReciNFe consRecNFe = getTConsReciNFe((ILoteNfce) lote);
        JAXBContext context = JAXBContext.newInstance(TConsReciNFe.class);
        StringWriter writer = new StringWriter();
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        marshaller.marshal(objectFactory.createTConsReciNFe(consRecNFe), writer);
        return writer.toString();
    }

    /**
     * Unlike the two queries above, the object is marshalled directly rather than wrapped by a
     * factory method, so its element name comes from TConsStatServ's own JAXB mapping. The
     * environment comes from the argument, while cUF comes from configuracoes.
     */
    @Override
    public String getConsultarDisponibilidadeWebservice(AmbienteEnum ambiente) throws JAXBException {
        TConsStatServ consultaStatus = getTConsStatServ(ambiente);
        Marshaller marshaller = JAXBContext.newInstance(TConsStatServ.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        StringWriter w = new StringWriter();
        marshaller.marshal(consultaStatus, w);
        return w.toString();
    }

    /**
     * Returns a TEnvEvento holding exactly one cancellation event. A blank substitute key selects
     * plain cancellation, and a non-blank one selects cancellation with substitution (see
     * getTEnvEventoCancelamento).
     */
    @Override
    public <T> T getCancelamentoDocumentoFiscal(IDocumentoFiscal documentoFiscal, String motivoCancelamento, String chaveAcessoSustituta) {
        return (T) getTEnvEventoCancelamento((INotaFiscalConsumidor) documentoFiscal, motivoCancelamento, chaveAcessoSustituta);
    }

    /**
     * Wraps the InfInut from getInfInut in a TInutNFe with the NFCE schema version. The same log
     * line is written twice, because getInfInut logs it again.
     */
    @Override
    public <T> T getInutilizarDocumentoFiscal(IInutilizacaoDocumentoFiscal inutilizacao) {
        log.info("Montando o TInutNFe do JAXB a partir da nota fiscal...");
        TInutNFe inutNFe = objFactory.createTInutNFe();
        inutNFe.setVersao(VersaoXMLEnum.NFCE.getVersao());
        inutNFe.setInfInut(getInfInut(inutilizacao));
        return (T) inutNFe;
    }

    @Override
    public <T> T getEventoCartaCorrecao(IDocumentoFiscal documentoFiscal, String numeroSequencial, String conteudoCarta) {
        return null;
    }

    @Override
    public TEnvEvento getEventoManifestacaoDestinatario(IManifestacaoDestinatario manifestacao) {
        return null;
    }

    /**
     * Converts every note of the lot into a TNFe and collects them under one TEnviNFe whose idLote
     * is the lot number as text, e.g. lot 42 gives "42".
     */
    private TEnviNFe getEnviNFCeFromLote(ILoteNfce lote) {
        log.info("Convertendo o objeto LoteNFCe para o objeto TEnviNFe do JAXB...");
        TEnviNFe enviNFe = objFactory.createTEnviNFe();
        enviNFe.setVersao(VersaoXMLEnum.NFCE.getVersao());
        enviNFe.setIdLote(String.valueOf(lote.getNumeroLote()));
        // The batch path sends "0", while getEnviNFCe and getEnviNFCeForXML send "1".
        enviNFe.setIndSinc("0");
        // A null or empty note list is not an error: the TEnviNFe is still returned with no NFe
        // children. Notes are added in list order.
        if (lote.getNotasFiscaisConsumidor() != null && !lote.getNotasFiscaisConsumidor().isEmpty()) {
            for (INotaFiscalConsumidor notaFiscal : lote.getNotasFiscaisConsumidor()) {
                enviNFe.getNFe().add(getNfeFromNotaFiscalConsumidor(notaFiscal));
            }
        }
        log.info("Concluída a conversão do objeto LoteNFCe para o objeto TEnviNFe do JAXB.");

        return enviNFe;
    }

    /**
     * Builds a one-note TEnviNFe. The note must have a non-null getLote(), because idLote is read
     * from it and a null lot throws NullPointerException.
     */
    private TEnviNFe getEnviNFCe(INotaFiscalConsumidor notaFiscalConsumidor) {
        log.info("Convertendo o objeto LoteNFCe para o objeto TEnviNFe do JAXB...");
        TEnviNFe enviNFe = objFactory.createTEnviNFe();
        enviNFe.setVersao(VersaoXMLEnum.NFCE.getVersao());
        enviNFe.setIdLote(String.valueOf(notaFiscalConsumidor.getLote().getNumeroLote()));
        enviNFe.setIndSinc("1");
        enviNFe.getNFe().add(getNfeFromNotaFiscalConsumidor(notaFiscalConsumidor));
        log.info("Concluída a conversão do objeto LoteNFCe para o objeto TEnviNFe do JAXB.");

        return enviNFe;
    }

    /**
     * Public variant producing the same tree as getEnviNFCe (indSinc "1", one note, idLote from
     * the note's lot), minus the closing log line. Keep the two in step when changing either.
     */
    public TEnviNFe getEnviNFCeForXML(INotaFiscalConsumidor notaFiscalConsumidor) {
        log.info("Convertendo o objeto LoteNFCE para o objeto TEnviNFe do JAXB...");
        TEnviNFe enviNFe = objFactory.createTEnviNFe();
        enviNFe.setVersao(VersaoXMLEnum.NFCE.getVersao());
        enviNFe.setIdLote(String.valueOf(notaFiscalConsumidor.getLote().getNumeroLote()));
        enviNFe.setIndSinc("1");
        enviNFe.getNFe().add(getNfeFromNotaFiscalConsumidor(notaFiscalConsumidor));
        return enviNFe;
    }

    /**
     * Fills every InfInut field from the disabling request, except cUF and the Id's state prefix,
     * which come from configuracoes.getEstado().
     */
    private TInutNFe.InfInut getInfInut(IInutilizacaoDocumentoFiscal inutilizacao) {
        log.info("Montando o TInutNFe do JAXB a partir da nota fiscal...");
        TInutNFe.InfInut infInut = objFactory.createTInutNFeInfInut();
        // The Id is "ID" + cUF + two-digit year + CNPJ + model "65" + series padded to 3 + start
        // number padded to 9 + end number padded to 9. For series 1 and numbers 10 to 12 the tail
        // is "001000000010000000012". The year comes from the disabling date, as in the ano
        // field below.
        String id = new StringBuilder("ID")
                .append(configuracoes.getEstado().getCodigoIbge())
                .append(new SimpleDateFormat("yy").format(inutilizacao.getDataInutilizacao()))
                .append(inutilizacao.getCnpjEmitente())
                .append("65")
                .append(preencherZeroEsquerda(inutilizacao.getSerie().toString(), 3))
                .append(preencherZeroEsquerda(inutilizacao.getNumeroInicial().toString(), 9))
                .append(preencherZeroEsquerda(inutilizacao.getNumeroFinal().toString(), 9))
                .toString();
        // The Id built above repeats cUF, year, CNPJ, model, series and the number range that the
        // setters below write field by field, so a change to any of these must be made in both
        // places.
        infInut.setId(id);
        // The environment code comes from the request itself, not from configuracoes, unlike the
        // status and situation queries.
        infInut.setTpAmb(inutilizacao.getTipoAmbiente().getCodigo());
        infInut.setXServ("INUTILIZAR");
        infInut.setCUF(configuracoes.getEstado().getCodigoIbge().toString());
        // Two-digit year of the disabling date, the same value embedded in the Id; a date in a
        // year ending in 07 gives "07".
        infInut.setAno(new SimpleDateFormat("yy").format(inutilizacao.getDataInutilizacao()));
        infInut.setCNPJ(inutilizacao.getCnpjEmitente());
        infInut.setMod("65");
        // Series and the two numbers are written unpadded here, while the Id above pads them to 3,
        // 9 and 9 digits. Series 1 is "1" here and "001" in the Id.
        infInut.setSerie(inutilizacao.getSerie().toString());
        infInut.setNNFIni(inutilizacao.getNumeroInicial().toString());
        infInut.setNNFFin(inutilizacao.getNumeroFinal().toString());
        // The justification is passed through normalizarString. No other processing is applied,
        // and no length limit is applied here.
        infInut.setXJust(normalizarString(inutilizacao.getMotivoInutilizacao()));
        return infInut;
    }

    /**
     * Pairs the filled InfNFe with an InfNFeSupl. getInfNFe must run first, because it sets
     * ambienteHomologacao for the builders it calls.
     */
    private TNFe getNfeFromNotaFiscalConsumidor(INotaFiscalConsumidor notaFiscalConsumidor) {
        log.info("Iniciando a conversão do objeto TNFe do JAXB...");
        TNFe nfe = objFactory.createTNFe();
        nfe.setInfNFe(getInfNFe(notaFiscalConsumidor));
        nfe.setInfNFeSupl(getInfNFeSupl());
        return nfe;
    }

    /**
     * Returns a fresh factory object. Nothing in this class fills its fields.
     */
    private TNFe.InfNFeSupl getInfNFeSupl() {
        return objFactory.createTNFeInfNFeSupl();
    }

    /**
     * Top-level assembly of one note. The homologation flag is set first, and then ide, emit,
     * dest, items, authorized readers, payment, totals, transport, additional info and the
     * optional technician and intermediary groups are built from the note.
     */
    private TNFe.InfNFe getInfNFe(INotaFiscalConsumidor notaFiscalConsumidor) {
        log.info("Iniciando a conversão do objeto InfNFe do JAXB...");
        TNFe.InfNFe infNFe = objFactory.createTNFeInfNFe();
        // Must stay before getIde, getEmit and getDest, which read the field. A null tipoAmbiente
        // throws NullPointerException here.
        this.ambienteHomologacao = notaFiscalConsumidor.getTipoAmbiente().equals(AmbienteEnum.HOMOLOGACAO);
        // Prefixes the 44-character access key with "NFe", giving a 47-character Id.
        infNFe.setId(new StringBuilder("NFe").append(notaFiscalConsumidor.getNumeroChaveAcesso()).toString());
        infNFe.setVersao(VersaoXMLEnum.NFCE.getVersao());
        infNFe.setIde(getIde(notaFiscalConsumidor));
        infNFe.setEmit(getEmit(notaFiscalConsumidor.getEmitente()));
        // A full recipient wins when present and its document is not eleven zeros. If the
        // recipient exists with eleven zeros, control falls to the CPF-only branch, and if neither
        // applies the note has no dest. A recipient whose getCpfCnpj() is null throws
        // NullPointerException.
        if (notaFiscalConsumidor.getDestinatario() != null && !notaFiscalConsumidor.getDestinatario().getCpfCnpj().equals("00000000000")) {
            infNFe.setDest(getDest(notaFiscalConsumidor.getDestinatario()));
        } else if (StringUtils.isNotBlank(notaFiscalConsumidor.getCpfDestinatario()) && !notaFiscalConsumidor.getCpfDestinatario().equals("00000000000")) {
            infNFe.setDest(getDest(notaFiscalConsumidor.getNomeDestinatario(), notaFiscalConsumidor.getCpfDestinatario()));
        }
        // One det per item, in list order. nItem comes from the item's own posicaoItem, not from
        // the loop index, so the positions must already be correct and unique on the items.
        for (IItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
            infNFe.getDet().add(getDet(item));
        }
        // The emitter is added as an authorized reader only when a recipient exists and its
        // document differs from the emitter's. Without a recipient, no emitter entry is added.
        if (notaFiscalConsumidor.getDestinatario() != null &&
                !notaFiscalConsumidor.getEmitente().getCpfCnpj().equals(notaFiscalConsumidor.getDestinatario().getCpfCnpj())) {
            infNFe.getAutXML().add(getAutXML(notaFiscalConsumidor.getEmitente().getCpfCnpj()));
        }
        // The carrier is added only when both a carrier and a recipient exist and their documents
        // differ. It is not compared with the emitter, so the same number can appear twice in
        // autXML.
        if (notaFiscalConsumidor.getTransportador() != null && notaFiscalConsumidor.getDestinatario() != null &&
                !notaFiscalConsumidor.getDestinatario().getCpfCnpj().equals(notaFiscalConsumidor.getTransportador().getCpfCnpj())) {
            infNFe.getAutXML().add(getAutXML(notaFiscalConsumidor.getTransportador().getCpfCnpj()));
        }
        // The accounting document is added only when it is non-empty, differs from the emitter's
        // and from the recipient's, and a recipient exists. With no recipient, it is skipped even
        // if filled.
        if (StringUtils.isNotEmpty(notaFiscalConsumidor.getCpfCnpjContabilidade()) && !notaFiscalConsumidor.getEmitente().getCpfCnpj().equals(notaFiscalConsumidor.getCpfCnpjContabilidade())
                && notaFiscalConsumidor.getDestinatario() != null && !notaFiscalConsumidor.getDestinatario().getCpfCnpj().equals(notaFiscalConsumidor.getCpfCnpjContabilidade())) {
            infNFe.getAutXML().add(getAutXML(notaFiscalConsumidor.getCpfCnpjContabilidade()));
        }
        // Setter order here only affects log order. Element order in the marshalled XML follows
        // the JAXB class mapping.
        infNFe.setPag(getPag(notaFiscalConsumidor));
        infNFe.setTotal(getTotal(notaFiscalConsumidor));
        infNFe.setTransp(getTransp(notaFiscalConsumidor));
        infNFe.setInfAdic(getInfAdic(notaFiscalConsumidor));
        // The technician group is added only when the inherited gate accepts the emission date,
        // the note environment and the configured UF. Otherwise infRespTec stays null and is
        // omitted.
        if (isLiberadoInformacoesResponsavelTecnico(notaFiscalConsumidor.getDataEmissao(), notaFiscalConsumidor.getTipoAmbiente(), configuracoes.getUf())) {
            infNFe.setInfRespTec(getInfRespTec(notaFiscalConsumidor));
        }
        // May receive null from getInfIntermed, which leaves the group out.
        infNFe.setInfIntermed(getInfIntermed(notaFiscalConsumidor));
        log.debug("Concuída a conversão do objeto InfNFe do JAXB.");
        return infNFe;
    }

    /**
     * Returns null for operations without an intermediary. A null indicator throws
     * NullPointerException on the equals call.
     */
    private TNFe.InfNFe.InfIntermed getInfIntermed(INotaFiscalConsumidor notaFiscalConsumidor) {
        log.info("Iniciando a conversão do objeto InfIntermed do JAXB...");
        if (notaFiscalConsumidor.getIndicadorIntermediador().equals(IndicadorIntermediadorNotaEnum.OPERACAO_SEM_INTERMEDIADOR)) {
            return null;
        }
        TNFe.InfNFe.InfIntermed infIntermed = objFactory.createTNFeInfNFeInfIntermed();
        // The CNPJ is passed through unchanged. Only the intermediary's registration id goes
        // through normalizarString.
        infIntermed.setCNPJ(notaFiscalConsumidor.getCnpjIntermed());
        infIntermed.setIdCadIntTran(normalizarString(notaFiscalConsumidor.getIdenticadorIntermed()));
        return infIntermed;
    }

    /**
     * Contact fields come from SoftwareHouseEnum constants. The CSRT token and its id are chosen
     * by configuracoes' environment, not the note's. The hash is computed with the note's
     * getChaveAcesso (see gerarHashCSRT).
     */
    private TInfRespTec getInfRespTec(INotaFiscalConsumidor notaFiscalConsumidor) {
        log.info("Iniciando a conversão do objeto TInfRespTec do JAXB...");
        TInfRespTec infRespTec = objFactory.createTInfRespTec();
        infRespTec.setCNPJ(SoftwareHouseEnum.CNPJ.getValue());
        infRespTec.setXContato(SoftwareHouseEnum.NOME_CONTATO.getValue());
        infRespTec.setEmail(SoftwareHouseEnum.EMAIL_CONTATO.getValue());
        infRespTec.setFone(SoftwareHouseEnum.TELEFONE_CONTATO.getValue());
        String chaveAcesso = notaFiscalConsumidor.getChaveAcesso();
        // The token must match the id set below for the same environment; the two are chosen by
        // the same condition.
        String csrt = configuracoes.getAmbiente().equals(AmbienteEnum.HOMOLOGACAO)
                ? "CSRT_HOMOLOGACAO_PLACEHOLDER"
                : "CSRT_PRODUCAO_PLACEHOLDER";
        try {
            // The id is set before the hash, so if hashing throws, the object keeps idCSRT without
            // hashCSRT.
            infRespTec.setIdCSRT(configuracoes.getAmbiente().equals(AmbienteEnum.HOMOLOGACAO) ? "01" : "02");
            infRespTec.setHashCSRT(gerarHashCSRT(chaveAcesso, csrt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infRespTec;
    }

    /**
     * Concatenates the CSRT before the access key, hashes the UTF-8 bytes with SHA-1 and returns
     * the standard Base64 text. A null key becomes the text "null" in the concatenation.
     */
    public static String gerarHashCSRT(String chaveAcesso, String csrt) throws Exception {
        String valorConcatenado = csrt + chaveAcesso;

        // SHA-1 yields 20 bytes, which standard Base64 encodes as 28 characters ending in one "=".
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hashBytes = digest.digest(valorConcatenado.getBytes("UTF-8"));

        return Base64.getEncoder().encodeToString(hashBytes);
    }

    /**
     * Builds a recipient from a loose name and document only, with no address. It is used by
     * getInfNFe when the note has no usable full recipient.
     */
    public TNFe.InfNFe.Dest getDest(String nomeDestinatario, String cpfDestinatario) {
        log.info("Iniciando a conversão do objeto Dest do JAXB...");
        TNFe.InfNFe.Dest dest = objFactory.createTNFeInfNFeDest();
        String cpfCnpj = getNumbers(cpfDestinatario);
        // Only the digits are counted to choose CNPJ (14) or CPF, and only the digits are
        // stored.
        if (cpfCnpj != null && cpfCnpj.length() == 14) {
            dest.setCNPJ(cpfCnpj);
        } else {
            dest.setCPF(cpfCnpj);
        }
        // In homologation the fixed message replaces the name, so the given name is ignored there.
        dest.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(nomeDestinatario));
        // Recipients built here are always marked as non-contributors with no state registration.
        dest.setIndIEDest(IdentificacaoContribuicaoICMSEnum.NAO_CONTRIBUINTE.getCodigoIndicador());
        dest.setIE(null);
        return dest;
    }

    /**
     * Builds the recipient from a full person record. Foreign recipients (state sigla "EX") get a
     * foreign id and no CPF or CNPJ, and domestic ones get a CPF or CNPJ chosen by person type.
     * All branches mark the recipient as a non-contributor.
     */
    public TNFe.InfNFe.Dest getDest(IPessoaDocumentoFiscal destinatario) {
        log.info("Iniciando a conversão do objeto Dest do JAXB...");
        TNFe.InfNFe.Dest dest = objFactory.createTNFeInfNFeDest();
        // Used as stored, without digit stripping, unlike the two-argument overload; punctuation
        // in the stored value is passed through.
        String cpfCnpj = destinatario.getCpfCnpj();
        // Foreign branch. A null municipality or state throws NullPointerException here, before
        // any field is set.
        if (destinatario.getMunicipio().getEstado().getSigla().equals("EX")) {
            dest.setCNPJ(null);
            dest.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(destinatario.getRazaoSocial()));
            dest.setEnderDest(getEnderDest(destinatario));
            dest.setIdEstrangeiro(destinatario.getIdentificacaoEstrangeira());
            dest.setIndIEDest(IdentificacaoContribuicaoICMSEnum.NAO_CONTRIBUINTE.getCodigoIndicador());
            dest.setIE(null);
        } else {
            // A legal entity with an 11-character document is still sent as CPF, and any other
            // length as CNPJ. For example, 11 characters gives CPF and 14 gives CNPJ.
            if (destinatario.getTipoPessoa().equals(TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA)) {
                if (cpfCnpj.length() == 11) {
                    dest.setCPF(cpfCnpj);
                } else {
                    dest.setCNPJ(cpfCnpj);
                }
                dest.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(destinatario.getRazaoSocial()));
            } else {
                // Natural persons always get CPF, and the name comes from nomeFantasia rather than
                // razaoSocial.
                dest.setCPF(cpfCnpj);
                dest.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(destinatario.getNomeFantasia()));
            }
            dest.setIndIEDest(IdentificacaoContribuicaoICMSEnum.NAO_CONTRIBUINTE.getCodigoIndicador());
            dest.setIE(null);
        }
        // Runs for both branches, so the address is present for foreign and domestic recipients
        // alike.
        dest.setEnderDest(getEnderDest(destinatario));
        return dest;
    }

    /**
     * Fills the emitter from the person record. CRT comes from configuracoes' tax regime rather
     * than from the person, and the name is replaced in homologation.
     */
    public TNFe.InfNFe.Emit getEmit(IPessoaDocumentoFiscal emitente) {
        log.info("Iniciando a conversão do objeto Emit do JAXB...");
        TNFe.InfNFe.Emit emit = objFactory.createTNFeInfNFeEmit();
        // The document is always sent as CNPJ, whatever its length.
        emit.setCNPJ(emitente.getCpfCnpj());
        emit.setXNome(ambienteHomologacao ? mensagemHomologacao : normalizarString(emitente.getRazaoSocial()));
        emit.setEnderEmit(getEnderEmit(emitente));
        emit.setCRT(configuracoes.getRegimeEmpresa().getCodigo());
        // A contributor sends its registration, ISENTO sends the literal "ISENTO", and any other
        // value leaves IE null. getTransporta uses the same rule.
        if (emitente.getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.CONTRIBUINTE)) {
            emit.setIE(emitente.getInscricaoEstadual());
        } else if (emitente.getIdentificacaoContribuicaoICMS().equals(IdentificacaoContribuicaoICMSEnum.ISENTO)) {
            emit.setIE("ISENTO");
        } else {
            emit.setIE(null);
        }
        return emit;
    }

    /**
     * Builds the emitter address. Country comes from the municipality's state's country, and UF
     * uses the emitter-specific TUfEmi type.
     */
    public TEnderEmi getEnderEmit(IPessoaDocumentoFiscal emitente) {
        log.info("Iniciando a conversão do objeto TEnderEmi do JAXB...");
        TEnderEmi enderEmi = objFactory.createTEnderEmi();
        enderEmi.setXLgr(normalizarString(emitente.getEndereco()));
        // Only the number is trimmed, so a null number throws NullPointerException.
        enderEmi.setNro(emitente.getNumero().trim());
        enderEmi.setXBairro(normalizarString(emitente.getBairro()));
        enderEmi.setCMun(emitente.getMunicipio().getCodigoIbge().toString());
        enderEmi.setXMun(normalizarString(emitente.getMunicipio().getNome()));
        enderEmi.setUF(TUfEmi.fromValue(emitente.getMunicipio().getEstado().getSigla()));
        enderEmi.setCEP(emitente.getCep());
        enderEmi.setCPais(emitente.getMunicipio().getEstado().getPais().getCodigoBacen().toString());
        // Phones of seven or more characters are kept and shorter or blank ones omitted. For
        // example, "3345678" is sent and "334567" is not.
        if (StringUtils.isNotBlank(emitente.getTelefone()) && emitente.getTelefone().length() > 6) {
            enderEmi.setFone(emitente.getTelefone());
        }
        return enderEmi;
    }

    /**
     * Builds the recipient address. Foreign recipients (sigla "EX") get a fixed municipality code,
     * no CEP and the country from the person. Domestic ones get IBGE code, CEP and the country of
     * the municipality's state.
     */
    public TEndereco getEnderDest(IPessoaDocumentoFiscal destinatario) {
        log.info("Iniciando a conversão do objeto TEndereco do JAXB...");
        TEndereco enderDest = objFactory.createTEndereco();
        enderDest.setXLgr(normalizarString(destinatario.getEndereco()));
        enderDest.setNro(destinatario.getNumero());
        enderDest.setXBairro(normalizarString(destinatario.getBairro()));
        if (destinatario.getMunicipio().getEstado().getSigla().equals("EX")) {
            enderDest.setCMun("9999999");
            // For foreign recipients a missing country leaves cPais null instead of throwing.
            enderDest.setCPais(destinatario.getPais() != null ? destinatario.getPais().getCodigoBacen().toString() : null);
        } else {
            enderDest.setCMun(destinatario.getMunicipio().getCodigoIbge().toString());
            enderDest.setCEP(destinatario.getCep());
            enderDest.setCPais(destinatario.getMunicipio().getEstado().getPais().getCodigoBacen().toString());
        }
        // Name, UF and complement are set for both branches. A foreign recipient therefore still
        // needs a municipality with a state whose sigla TUf accepts.
        enderDest.setXMun(normalizarString(destinatario.getMunicipio().getNome()));
        enderDest.setUF(TUf.fromValue(destinatario.getMunicipio().getEstado().getSigla()));
        enderDest.setXCpl(normalizarString(destinatario.getComplemento()));
        return enderDest;
    }

    /**
     * One detPag per payment form, in list order, plus the change value. A null payment list
     * throws NullPointerException.
     */
    public TNFe.InfNFe.Pag getPag(INotaFiscalConsumidor notaFiscalConsumidor) {
        log.info("Iniciando a conversão do objeto Pag do JAXB...");
        TNFe.InfNFe.Pag pag = objFactory.createTNFeInfNFePag();
        pag.setVTroco(formatarBigDecimal(notaFiscalConsumidor.getValorTroco()));
        for (IFormaPagamentoDocumentoFiscal forma : notaFiscalConsumidor.getFormasPagamentos()) {
            pag.getDetPag().add(getDetPag(forma));
        }
        return pag;
    }

    /**
     * Fills type and amount for one payment. Code "99" also gets a description, and card-type
     * forms get a card group from getCard.
     */
    public TNFe.InfNFe.Pag.DetPag getDetPag(IFormaPagamentoDocumentoFiscal forma) {
        log.info("Iniciando a conversão do objeto DetPag do JAXB...");
        TNFe.InfNFe.Pag.DetPag detPag = objFactory.createTNFeInfNFePagDetPag();
        TNFe.InfNFe.Pag.DetPag.Card card = objFactory.createTNFeInfNFePagDetPagCard();
        card.setTpIntegra("2");
        detPag.setTPag(forma.getFormaPagamento().getCodigo());
        // For "99" the free text has newlines turned into spaces and tabs removed, e.g.
        // "vale\tcasa\nloja" becomes "valecasa loja". A blank observation falls back to a fixed
        // sentence.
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
        detPag.setVPag(formatarBigDecimal(forma.getValorPago()));
        // Whether a card group is attached is decided by
        // FormaPagamentoDocumentoFiscalEnum.isCartao, so PIX gets one only if that method counts
        // it.
        if (FormaPagamentoDocumentoFiscalEnum.isCartao(forma.getFormaPagamento())) {
            detPag.setCard(getCard(forma));
        }
        return detPag;
    }

    /**
     * tpIntegra is fixed to "2". CNPJ and authorization come from the payment form through
     * normalizarString.
     */
    public TNFe.InfNFe.Pag.DetPag.Card getCard(IFormaPagamentoDocumentoFiscal forma) {
        log.info("Iniciando a conversão do objeto Card do JAXB...");
        TNFe.InfNFe.Pag.DetPag.Card card = objFactory.createTNFeInfNFePagDetPagCard();
        card.setTpIntegra("2");
        card.setCNPJ(normalizarString(forma.getCnpjCredenciadora()));
        card.setCAut(normalizarString(forma.getNumeroTransacao()));
        // PIX always sends "06". Any other form reads getBandeira(), which must be non-null or
        // this throws NullPointerException.
        card.setTBand(normalizarString(forma.getFormaPagamento().equals(FormaPagamentoDocumentoFiscalEnum.PIX) ? "06" : forma.getBandeira().getCodigo()));
        return card;
    }

    /**
     * Builds the identification group. Most codes are fixed here (model, output type, print
     * format, final consumer, presence, internal operation), and the rest come from the note.
     */
    private TNFe.InfNFe.Ide getIde(INotaFiscalConsumidor notaFiscalConsumidor) {
        log.info("Iniciando a conversão do objeto Ide do JAXB...");
        TNFe.InfNFe.Ide ide = objFactory.createTNFeInfNFeIde();
        // cUF here comes from the emitter's state, while disabling, cancellation and status use
        // configuracoes' state.
        ide.setCUF(notaFiscalConsumidor.getEmitente().getMunicipio().getEstado().getCodigoIbge().toString());
        // The note code is left-padded to 8 digits, e.g. 1234 becomes "00001234".
        ide.setCNF(preencherZeroEsquerda(notaFiscalConsumidor.getCodigoNf().toString(), 8));
        // The note's own nature description wins, and the CFOP description is the fallback. Either
        // is cut to 60 characters, e.g. 75 characters keep the first 60.
        String descNat = notaFiscalConsumidor.getDescricaoNatureza() != null ? normalizarString(notaFiscalConsumidor.getDescricaoNatureza()) : normalizarString(notaFiscalConsumidor.getCfop().getDescricao());
        ide.setNatOp(descNat.length() > 60 ? descNat.substring(0, 60) : descNat);
        ide.setMod("65");
        ide.setSerie(notaFiscalConsumidor.getSerie().toString());
        ide.setNNF(notaFiscalConsumidor.getNumero().toString());
        // Emission date formatted by the inherited UTC formatter; the same helper formats the
        // contingency date below.
        ide.setDhEmi(formatarDataUTC(notaFiscalConsumidor.getDataEmissao()));
        ide.setTpNF(TipoFaturamentoNotaEnum.SAIDA.getCodigo());
        ide.setCMunFG(notaFiscalConsumidor.getEmitente().getMunicipio().getCodigoIbge().toString());
        ide.setTpImp(FormatoDanfeEnum.DANFE_NFCE.getCodigo());
        ide.setTpEmis(notaFiscalConsumidor.getTipoEmissaoNota().getCodigo());
        // O digito verificador e o 44o caractere da chave de acesso
        ide.setCDV(ConstrutorJaxbHelper.gerarChaveDeAcesso(notaFiscalConsumidor.getChaveAcessoSemDV()).substring(43));
        // Environment code from the note, which can differ from configuracoes' environment used by
        // the CEST gate and the CSRT.
        ide.setTpAmb(notaFiscalConsumidor.getTipoAmbiente().getCodigo());
        ide.setFinNFe(notaFiscalConsumidor.getFinalidadeNota().getCodigo());
        // procEmi, indFinal, indPres and idDest are the same for every note this class builds.
        ide.setProcEmi("0");
        ide.setVerProc(this.configuracoes.getVersaoSistema());
        ide.setIndFinal("1");
        ide.setIndPres(IndicadorPresencaNotaEnum.OPERACAO_PRESENCIAL.getCodigo());
        ide.setIdDest(TipoOperacaoEnum.INTERNA.getCodigo());
        // indIntermed is set only when the note flags an intermediary and the Helper gate accepts
        // the emission date. That gate also receives the homologation flag and a cutoff passed as
        // literal text.
        if (notaFiscalConsumidor.isIdentificadorIntermediador() && Helper.isLiberadoNotaTecnica2020006(notaFiscalConsumidor.getDataEmissao(), ambienteHomologacao, "04/04/2022")) {
            ide.setIndIntermed(notaFiscalConsumidor.getIndicadorIntermediador().getCodigo());
        }
        // Offline contingency adds dhCont and a justification. A missing contingency date falls
        // back to the emission date.
        if (notaFiscalConsumidor.getTipoEmissaoNota().equals(TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE)) {
            ide.setDhCont(formatarDataUTC(notaFiscalConsumidor.getDataContingencia() == null ? notaFiscalConsumidor.getDataEmissao() : notaFiscalConsumidor.getDataContingencia()));
            ide.setXJust(notaFiscalConsumidor.getJustificativaContingencia());
        }
        return ide;
    }

    /**
     * Builds one item line from its product, tax group and optional extra text. The item's note
     * must be non-null, because its environment is read for the product description.
     */
    private TNFe.InfNFe.Det getDet(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto Det do JAXB...");
        TNFe.InfNFe.Det det = objFactory.createTNFeInfNFeDet();
        det.setNItem(String.valueOf(item.getPosicaoItem()));
        det.setProd(getProd(item, item.getNotaFiscalConsumidor().getTipoAmbiente(), item.getPosicaoItem()));
        det.setImposto(getImposto(item));
        // The extra text is normalized first, and infAdProd is set only if the result is
        // non-empty.
        String infAdicional = normalizarString(item.getInfAdicional());
        if (!StringUtils.isEmpty(infAdicional)) {
            det.setInfAdProd(infAdicional);
        }
        return det;
    }

    /**
     * Builds the product group. Codes, units and quantities come from the item and product,
     * optional values are sent only when positive, and CEST and cBenef are added by tax rules.
     */
    private TNFe.InfNFe.Det.Prod getProd(IItemNotaFiscalConsumidor item, AmbienteEnum ambiente, Integer posicaoItem) {
        log.info("Iniciando a conversão do objeto Prod do JAXB...");
        TNFe.InfNFe.Det.Prod prod = objFactory.createTNFeInfNFeDetProd();
        // The code is trimmed before normalizing, so a null product code throws
        // NullPointerException.
        prod.setCProd(normalizarString(item.getProduto().getCodigoProduto().trim()));
        // A blank commercial EAN is sent as "SEM GTIN", as is the tributary EAN below when no
        // other value applies.
        if (StringUtils.isBlank(item.getProduto().getCodigoEanComercial())) {
            prod.setCEAN("SEM GTIN");
        } else {
            prod.setCEAN(normalizarString(item.getProduto().getCodigoEanComercial().trim()));
        }
        // In homologation only the line at position 1 gets the fixed text, and other lines keep
        // their description. posicaoItem is unboxed for the comparison, so a null position throws
        // NullPointerException.
        prod.setXProd(ambiente.equals(AmbienteEnum.HOMOLOGACAO) && posicaoItem == 1
                ? "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL" : normalizarString(item.getDescricaoProduto().trim()));
        // NCM is trimmed but not normalized. EXTIPI is sent only when non-blank.
        prod.setNCM(item.getProduto().getNcm().trim());
        if (StringUtils.isNotBlank(item.getProduto().getNumeroExcecaoNcm())) {
            prod.setEXTIPI(item.getProduto().getNumeroExcecaoNcm());
        }
        prod.setCFOP(item.getCfop().getCodigo());
        prod.setUCom(normalizarString(item.getProduto().getUnidadeComercial()));
        // Commercial and tributary quantity are always the same value, and the unit value below is
        // reused for vUnTrib.
        prod.setQCom(formatarBigDecimalQuatroCasas(item.getQuantidade()));
        prod.setQTrib(formatarBigDecimalQuatroCasas(item.getQuantidade()));
        prod.setVUnCom(formatarBigDecimalQuatroCasas(item.getValorUnitario()));
        prod.setVProd(formatarBigDecimal(item.getValorTotal()));
        // With differentiated taxation, the tributary EAN and unit come from their own product
        // fields when filled, and fall back to "SEM GTIN" and the commercial unit.
        if (item.getProduto().isTributacaoDiferenciada()) {
            prod.setCEANTrib(StringUtils.isNotBlank(item.getProduto().getCodigoEanTributado()) ? item.getProduto().getCodigoEanTributado() : "SEM GTIN");
            prod.setUTrib((StringUtils.isNotBlank(item.getProduto().getUnidadeTributado()) ? normalizarString(item.getProduto().getUnidadeTributado()) : normalizarString(item.getProduto().getUnidadeComercial())));
        } else {
            // Without differentiated taxation, the tributary EAN and unit mirror the commercial
            // ones.
            if (StringUtils.isBlank(item.getProduto().getCodigoEanComercial())) {
                prod.setCEANTrib("SEM GTIN");
            } else {
                prod.setCEANTrib(item.getProduto().getCodigoEanComercial().trim());
            }
            prod.setUTrib(normalizarString(item.getProduto().getUnidadeComercial()));
        }

        // Freight, other costs and insurance are sent only when non-null and above zero; zero or
        // negative values leave the field unset.
        if (item.getValorFrete() != null && item.getValorFrete().compareTo(BigDecimal.ZERO) > 0) {
            prod.setVFrete(formatarBigDecimal(item.getValorFrete()));
        }
        if (item.getValorOutros() != null && item.getValorOutros().compareTo(BigDecimal.ZERO) > 0) {
            prod.setVOutro(formatarBigDecimal(item.getValorOutros()));
        }
        if (item.getValorSeguro() != null && item.getValorSeguro().compareTo(BigDecimal.ZERO) > 0) {
            prod.setVSeg(formatarBigDecimal(item.getValorSeguro()));
        }
        // The term discount, when positive, wins over the plain discount. For example, term 2 and
        // plain 5 sends 2; term 0 and plain 5 sends 5.
        if (item.getValorDescontoPrazo() != null && item.getValorDescontoPrazo().compareTo(BigDecimal.ZERO) > 0) {
            prod.setVDesc(formatarBigDecimal(item.getValorDescontoPrazo()));
        } else if (item.getValorDesconto() != null && item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
            prod.setVDesc(formatarBigDecimal(item.getValorDesconto()));
        }
        // Same source value as vUnCom, at four decimals.
        prod.setVUnTrib(formatarBigDecimalQuatroCasas(item.getValorUnitario()));
        prod.setIndTot("1");
        // The fuel group is attached for every petroleum-derived product, even when
        // getCombustivel() returns null; getComb then returns an empty group.
        if (item.getProduto().isDerivadoPetroleo()) {
            prod.setComb(getComb(item.getProduto().getCombustivel()));
        }
        //Quando houver ST a tag CEST deve ser preenchida.
        if ((configuracoes.getAmbiente().equals(AmbienteEnum.HOMOLOGACAO) || isLiberadoNotaTecnica(item.getNotaFiscalConsumidor().getDataEmissao())) &&
                ((Arrays.asList("10", "30", "60", "70", "201", "202", "203", "500").contains(item.getCodigoCstIcms().getCodigo())) ||
                        (Arrays.asList("90", "900").contains(item.getCodigoCstIcms().getCodigo()) && (item.getValorIcmsST()).compareTo(BigDecimal.ZERO) > 0))) {
            // The date gate uses configuracoes' environment, not the note's. For CST "90" and
            // "900", getValorIcmsST() must be non-null and above zero. A product with no CEST
            // still passes whatever getCest() yields to normalizarString.
            prod.setCEST(normalizarString(item.getProduto().getCest()));
        }
        // Only outside the Simples Nacional regime: a filled benefit code is sent as is, otherwise
        // only CST "90" gets "SEM CBENEF", and other CSTs send nothing.
        if (!RegimeTributarioEnum.isSimplesNacional(configuracoes.getRegimeEmpresa())) {
            if (StringUtils.isNotBlank(item.getCodigoBeneficioFiscal())) {
                prod.setCBenef(item.getCodigoBeneficioFiscal());
            } else if (item.getCodigoCstIcms().getCodigo().equals("90")) {
                prod.setCBenef("SEM CBENEF");
            }
        }

        return prod;
    }

    /**
     * Builds the item's tax group from the ICMS, PIS and COFINS builders plus the item's total tax
     * value.
     */
    private TNFe.InfNFe.Det.Imposto getImposto(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto Imposto do JAXB...");
        TNFe.InfNFe.Det.Imposto imposto = objFactory.createTNFeInfNFeDetImposto();
        imposto.setICMS(getIcms(item));
        imposto.setPIS(getPis(item));
        imposto.setCOFINS(getCofins(item));
        imposto.setvTotTrib(formatarBigDecimal(item.getValorTotalTributacao()));
        return imposto;
    }

    /**
     * Picks exactly one ICMS subgroup by the item's CST or CSOSN.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS getIcms(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS icms = objFactory.createTNFeInfNFeDetImpostoICMS();
        // A null CST throws NullPointerException when the enum switch runs.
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
            // Three CSTs share the ICMS40 group, which writes the item's actual code rather than a
            // fixed one.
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
            case CST_60:
                icms.setICMS60(getIcms60(item));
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
            // Four CSOSNs share the SN102 group, and 202 and 203 share SN202; both builders write
            // the item's own code.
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
            // Any code not listed falls back to ICMS00, which writes the CST_00 code itself, so
            // such an item is sent as CST 00.
            default:
                icms.setICMS00(getIcms00(item));
                break;
        }
        return icms;
    }

    /**
     * Sends base, rate and value exactly as stored on the item, with no recalculation. modBC is
     * fixed to "3".
     */
    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 getIcms00(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS00 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms00 = objFactory.createTNFeInfNFeDetImpostoICMSICMS00();
        icms00.setCST(CstIcmsEnum.CST_00.getCodigo());
        icms00.setModBC("3");
        icms00.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
        icms00.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
        icms00.setVICMS(formatarBigDecimal(item.getValorIcms()));
        icms00.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        return icms00;
    }

    /**
     * Only petroleum-derived products get the monophase fields. Other items carry just origin and
     * CST.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS02 getIcms02(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS02 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS02 icms02 = objFactory.createTNFeInfNFeDetImpostoICMSICMS02();
        icms02.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icms02.setCst(item.getCodigoCstIcms().getCodigo());
        if (item.getProduto().isDerivadoPetroleo()) {
            // A fixed per-unit rate is multiplied by the item quantity to get the monophase ICMS.
            BigDecimal adRemICMS = new BigDecimal(1.2371);
            BigDecimal vlrIcmsMono = adRemICMS.multiply(item.getQuantidade());
            // setScale(4) has no rounding mode, so a quantity with more than four decimals throws
            // ArithmeticException. The same holds in the CST 15, 53 and 61 builders and in
            // getIcmsTot.
            icms02.setqBCMono(item.getQuantidade().setScale(4).toString());
            icms02.setAdRemICMS(adRemICMS.setScale(4, RoundingMode.HALF_EVEN).toString());
            // For a quantity of 10, the value is about 12.371 and is sent as "12.37".
            icms02.setvICMSMono(vlrIcmsMono.setScale(2, RoundingMode.HALF_EVEN).toString());
        }
        return icms02;
    }

    /**
     * The ICMS base is derived from the item rather than read from getBaseCalcIcms, unlike CST 00.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 getIcms10(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS10 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms10 = objFactory.createTNFeInfNFeDetImpostoICMSICMS10();
        icms10.setCST(CstIcmsEnum.CST_10.getCodigo());
        icms10.setModBC("3");
        // The base is total minus discount, with a null discount taken as zero. The ST fields are
        // filled only when a ST modality is set.
        icms10.setVBC(formatarBigDecimal(item.getValorTotal().subtract(item.getValorDesconto() != null ? item.getValorDesconto() : BigDecimal.ZERO)));
        if (item.getModalidadeBaseCalculo() != null) {
            icms10.setVBCST(formatarBigDecimal(item.getValorBCST()));
            icms10.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
            icms10.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsST()));
            icms10.setVICMSST(formatarBigDecimal(item.getValorIcmsST()));
        }
        // Rate and value are still read from the item, not computed from the derived base.
        icms10.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
        icms10.setVICMS(formatarBigDecimal(item.getValorIcms()));
        icms10.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        return icms10;
    }

    /**
     * Same monophase calculation as CST 02, with the retention fields always added as "0" for fuel
     * items.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS15 getIcms15(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS15 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS15 icms15 = objFactory.createTNFeInfNFeDetImpostoICMSICMS15();
        icms15.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icms15.setCST(item.getCodigoCstIcms().getCodigo());
        if (item.getProduto().isDerivadoPetroleo()) {
            BigDecimal adRemICMS = new BigDecimal(1.2371);
            BigDecimal vlrIcmsMono = adRemICMS.multiply(item.getQuantidade());

            icms15.setqBCMono(item.getQuantidade().setScale(4).toString());
            icms15.setAdRemICMS(adRemICMS.setScale(4, RoundingMode.HALF_EVEN).toString());
            icms15.setvICMSMono(vlrIcmsMono.setScale(2, RoundingMode.HALF_EVEN).toString());

            // BigDecimal.ZERO.toString() is "0", so the three retention fields are sent as plain
            // "0", not formatted to decimals.
            icms15.setqBCMonoReten(BigDecimal.ZERO.toString());
            icms15.setAdRemICMSReten(BigDecimal.ZERO.toString());
            icms15.setvICMSMonoReten(BigDecimal.ZERO.toString());
        }

        return icms15;
    }

    /**
     * The reduced base is computed here from total, discount and reduction percent. Rate and value
     * are sent as stored on the item.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 getIcms20(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS20 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 icms20 = objFactory.createTNFeInfNFeDetImpostoICMSICMS20();
        icms20.setCST(CstIcmsEnum.CST_20.getCodigo());
        icms20.setModBC("3");
        icms20.setPRedBC(formatarBigDecimalQuatroCasas(item.getPercentualRedBCIcms()));
        BigDecimal baseCalculo = null;
        BigDecimal desconto = item.getValorDesconto() != null ? item.getValorDesconto() : BigDecimal.ZERO;
        // Base = (total − discount) − (total − discount) × pRed / 100. Total 100, discount 10 and
        // reduction 20 gives 90 − 18 = 72. Without a reduction the base is just 90.
        if (item.getPercentualRedBCIcms() != null) {
            baseCalculo = ((item.getValorTotal()).subtract((desconto))).subtract(((item.getValorTotal().subtract(desconto))).multiply(item.getPercentualRedBCIcms().divide(new BigDecimal("100.00"))));
        } else {
            baseCalculo = ((item.getValorTotal()).subtract((desconto)));
        }
        icms20.setVBC(formatarBigDecimal(baseCalculo));
        icms20.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
        icms20.setVICMS(formatarBigDecimal(item.getValorIcms()));
        icms20.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        return icms20;
    }

    /**
     * Carries only origin, CST and, when a modality is set, the ST fields; there are no
     * own-operation ICMS fields.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 getIcms30(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS30 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 icms30 = objFactory.createTNFeInfNFeDetImpostoICMSICMS30();
        icms30.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icms30.setCST(CstIcmsEnum.CST_30.getCodigo());
        if (item.getModalidadeBaseCalculo() != null) {
            icms30.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
            icms30.setVBCST(formatarBigDecimal(item.getValorBCST()));
            icms30.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsST()));
            icms30.setVICMSST(formatarBigDecimal(item.getValorIcmsST()));
        }
        return icms30;
    }

    /**
     * Sends only CST and origin for the exempt and suspended codes routed here.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 getIcms40(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS40 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms40 = objFactory.createTNFeInfNFeDetImpostoICMSICMS40();
        icms40.setCST(item.getCodigoCstIcms().getCodigo());
        icms40.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        return icms40;
    }

    /**
     * All values, including the reduced base, come straight from the item, with no recalculation,
     * unlike CST 20.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 getIcms51(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS51 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 icms51 = objFactory.createTNFeInfNFeDetImpostoICMSICMS51();
        icms51.setCST(CstIcmsEnum.CST_51.getCodigo());
        icms51.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icms51.setModBC("3");
        icms51.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
        icms51.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
        icms51.setPRedBC(formatarBigDecimalQuatroCasas(item.getPercentualRedBCIcms()));
        icms51.setVICMS(formatarBigDecimal(item.getValorIcms()));
        return icms51;
    }

    /**
     * Monophase with deferral, only for petroleum-derived products; other items carry origin and
     * CST only.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS53 getIcms53(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS53 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS53 icms53 = objFactory.createTNFeInfNFeDetImpostoICMSICMS53();
        icms53.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icms53.setCST(item.getCodigoCstIcms().getCodigo());
        if (item.getProduto().isDerivadoPetroleo()) {
            BigDecimal adRemICMS = new BigDecimal(1.2371);
            BigDecimal pDif = new BigDecimal(36.84);
            BigDecimal vlrIcmsMonoOp = adRemICMS.multiply(item.getQuantidade());
            // The deferred value is the operation value times pDif / 100.
            BigDecimal vICMSMonoDif = vlrIcmsMonoOp.multiply(pDif).divide(new BigDecimal("100"));
            // The monophase value is the operation value minus the deferred value. For a quantity
            // of 10: op is about 12.371 (sent as 12.37), dif is about 4.557 (sent as 4.56),
            // and mono is about 7.814 (sent as 7.81).
            BigDecimal vlrIcmsMono = vlrIcmsMonoOp.subtract(vICMSMonoDif);
            icms53.setqBCMono(item.getQuantidade().setScale(4).toString());
            icms53.setAdRemICMS(adRemICMS.setScale(4, RoundingMode.HALF_EVEN).toString());
            icms53.setvICMSMonoOp(vlrIcmsMonoOp.setScale(2, RoundingMode.HALF_EVEN).toString());
            icms53.setvICMSMono(vlrIcmsMono.setScale(2, RoundingMode.HALF_EVEN).toString());
            // The deferral percent is sent with four decimals, e.g. "36.8400".
            icms53.setpDif(pDif.setScale(4, RoundingMode.HALF_EVEN).toString());
            icms53.setvICMSMonoDif(vICMSMonoDif.setScale(2, RoundingMode.HALF_EVEN).toString());
        }
        return icms53;
    }

    /**
     * Sends the retained ST base and value plus the effective-rate fields, each passed through
     * formatarBigDecimalNullIfZero.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 getIcms60(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS60 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms60 = objFactory.createTNFeInfNFeDetImpostoICMSICMS60();
        icms60.setCST(CstIcmsEnum.CST_60.getCodigo());
        icms60.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icms60.setVBCSTRet(formatarBigDecimal(item.getValorBCIcmsSTRet()));
        icms60.setVICMSSTRet(formatarBigDecimal(item.getValorIcmsSTRet()));
        // The ST rate here uses the two-decimal formatter, while the ST rates in CST 10, 30, 70
        // and 90 use four decimals.
        icms60.setPST(formatarBigDecimal(item.getAliquotaIcmsST()));
        icms60.setPRedBCEfet(formatarBigDecimalNullIfZero(item.getPercentualRedBCEfetivo()));
        icms60.setVBCEfet(formatarBigDecimalNullIfZero(item.getValorBCEfetivo()));
        icms60.setPICMSEfet(formatarBigDecimalNullIfZero(item.getAliquotaIcmsEfetivo()));
        icms60.setVICMSEfet(formatarBigDecimalNullIfZero(item.getValorIcmsEfetivo()));
        return icms60;
    }

    /**
     * Only the retained monophase fields are filled, with the same rate times quantity as CST 02.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS61 getIcms61(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS61 do JAXB...");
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
     * Own-operation values come from the item as stored. ST fields are added only when a modality
     * is set.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 getIcms70(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS70 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 icms70 = objFactory.createTNFeInfNFeDetImpostoICMSICMS70();
        icms70.setCST(CstIcmsEnum.CST_70.getCodigo());
        icms70.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icms70.setModBC("3");
        icms70.setPRedBC(formatarBigDecimalQuatroCasas(item.getPercentualRedBCIcms()));
        icms70.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
        icms70.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
        icms70.setVICMS(formatarBigDecimal(item.getValorIcms()));
        if (item.getModalidadeBaseCalculo() != null) {
            // The modality code is passed through String.valueOf, while CST 10, 30 and 90 pass it
            // directly.
            icms70.setModBCST(String.valueOf(item.getModalidadeBaseCalculo().getCodigo()));
            icms70.setVBCST(formatarBigDecimal(item.getValorBCST()));
            icms70.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsST()));
            icms70.setVICMSST(formatarBigDecimal(item.getValorIcmsST()));
        }
        return icms70;
    }

    /**
     * Base, rate and value come from the item. The ST fields depend on a modality, as in CST 70.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 getIcms90(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMS90 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 icms90 = objFactory.createTNFeInfNFeDetImpostoICMSICMS90();
        icms90.setCST(CstIcmsEnum.CST_90.getCodigo());
        icms90.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icms90.setModBC("3");
        icms90.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
        icms90.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
        icms90.setVICMS(formatarBigDecimal(item.getValorIcms()));
        if (item.getModalidadeBaseCalculo() != null) {
            icms90.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
            icms90.setVBCST(formatarBigDecimal(item.getValorBCST()));
            icms90.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsST()));
            icms90.setVICMSST(formatarBigDecimal(item.getValorIcmsST()));
        }
        return icms90;
    }

    /**
     * Sends own-operation, ST and Simples credit fields, all from the item.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 getIcmssn900(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMSSN900 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 icmsn900 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN900();
        icmsn900.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icmsn900.setCSOSN(CstIcmsEnum.CSOSN_900.getCodigo());
        icmsn900.setModBC("3");
        icmsn900.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
        icmsn900.setPICMS(formatarBigDecimalQuatroCasas(item.getAliquotaIcms()));
        icmsn900.setVICMS(formatarBigDecimal(item.getValorIcms()));
        // The modality is read without a null check, so CSOSN 900 requires a non-null
        // getModalidadeBaseCalculo(), unlike CST 90.
        icmsn900.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
        icmsn900.setVBCST(formatarBigDecimal(item.getValorBCST()));
        icmsn900.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsST()));
        icmsn900.setVICMSST(formatarBigDecimal(item.getValorIcmsST()));
        icmsn900.setPCredSN(formatarBigDecimalQuatroCasas(item.getPercentualCreditoICMSSN()));
        icmsn900.setVCredICMSSN(formatarBigDecimal(item.getValorCreditoICMSSN()));
        return icmsn900;
    }

    /**
     * Sends retained ST values and effective-rate fields, like CST 60 but with CSOSN 500.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 getIcmssn500(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMSSN500 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 icmssn500 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN500();
        icmssn500.setCSOSN(CstIcmsEnum.CSOSN_500.getCodigo());
        icmssn500.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icmssn500.setVBCSTRet(formatarBigDecimal(item.getValorBCIcmsSTRet()));
        // String.valueOf gives the raw BigDecimal text, so 3.5 stays "3.5" instead of being
        // formatted, and a null value becomes the text "null". SN202 and SN201 write vICMSST the
        // same way.
        icmssn500.setVICMSSTRet(String.valueOf(item.getValorIcmsSTRet()));
        icmssn500.setPST(formatarBigDecimal(item.getAliquotaIcmsST()));
        icmssn500.setPRedBCEfet(formatarBigDecimalNullIfZero(item.getPercentualRedBCEfetivo()));
        icmssn500.setVBCEfet(formatarBigDecimalNullIfZero(item.getValorBCEfetivo()));
        icmssn500.setPICMSEfet(formatarBigDecimalNullIfZero(item.getAliquotaIcmsEfetivo()));
        icmssn500.setVICMSEfet(formatarBigDecimalNullIfZero(item.getValorIcmsEfetivo()));
        return icmssn500;
    }

    /**
     * Handles both 202 and 203 by writing the item's own code. The modality must be non-null.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 getIcmssn202(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMSSN202 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 icmssn202 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN202();
        icmssn202.setCSOSN(item.getCodigoCstIcms().getCodigo());
        icmssn202.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
        icmssn202.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icmssn202.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsST()));
        icmssn202.setVICMSST(String.valueOf(item.getValorIcmsST()));
        icmssn202.setVBCST(formatarBigDecimal(item.getValorBCST()));
        return icmssn202;
    }

    /**
     * ST plus Simples credit fields. The modality must be non-null here too.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 getIcmssn201(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMSSN201 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 icmssn201 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN201();
        icmssn201.setCSOSN(CstIcmsEnum.CSOSN_201.getCodigo());
        icmssn201.setModBCST(item.getModalidadeBaseCalculo().getCodigo());
        icmssn201.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icmssn201.setVBCST(formatarBigDecimal(item.getValorBCST()));
        icmssn201.setPICMSST(formatarBigDecimalQuatroCasas(item.getAliquotaIcmsST()));
        icmssn201.setVICMSST(String.valueOf(item.getValorIcmsST()));
        icmssn201.setPCredSN(formatarBigDecimalQuatroCasas(item.getPercentualCreditoICMSSN()));
        icmssn201.setVCredICMSSN(formatarBigDecimal(item.getValorCreditoICMSSN()));
        return icmssn201;
    }

    /**
     * Only CSOSN and origin, for the four codes that share this group.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 getIcmssn102(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMSSN102 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icmssn102 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN102();
        icmssn102.setCSOSN(item.getCodigoCstIcms().getCodigo());
        icmssn102.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        return icmssn102;
    }

    /**
     * Sends the Simples credit percent at four decimals and the credit value at two decimals.
     */
    private TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 getIcmssn101(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto ICMSSN101 do JAXB...");
        TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 icmssn101 = objFactory.createTNFeInfNFeDetImpostoICMSICMSSN101();
        icmssn101.setCSOSN(CstIcmsEnum.CSOSN_101.getCodigo());
        icmssn101.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
        icmssn101.setPCredSN(formatarBigDecimalQuatroCasas(item.getPercentualCreditoICMSSN()));
        icmssn101.setVCredICMSSN(formatarBigDecimal(item.getValorCreditoICMSSN()));
        return icmssn101;
    }

    /**
     * Holds only the ICMSTot group; no other total groups are built.
     */
    private TNFe.InfNFe.Total getTotal(INotaFiscalConsumidor notaFiscal) {
        log.info("Iniciando a conversão do objeto Total do JAXB...");
        TNFe.InfNFe.Total total = objFactory.createTNFeInfNFeTotal();
        total.setICMSTot(getIcmsTot(notaFiscal));
        return total;
    }

    /**
     * Most totals come from note-level values rather than being summed from items. The monophase
     * fields are the exception: they are summed here from the fuel items, using the same fixed
     * rates as the per-item builders.
     */
    private TNFe.InfNFe.Total.ICMSTot getIcmsTot(INotaFiscalConsumidor notaFiscal) {
        log.info("Iniciando a conversão do objeto ICMSTot do JAXB...");
        TNFe.InfNFe.Total.ICMSTot icmsTot = objFactory.createTNFeInfNFeTotalICMSTot();
        // Taken from the note as stored, so item lines and these totals must already agree.
        icmsTot.setVBC(formatarBigDecimal(notaFiscal.getBaseCalculoIcms()));
        icmsTot.setVICMS(formatarBigDecimal(notaFiscal.getValorIcms()));
        icmsTot.setVBCST(formatarBigDecimal(notaFiscal.getBaseCalculoIcmsST()));
        icmsTot.setVST(formatarBigDecimal(notaFiscal.getValorIcmsST()));
        icmsTot.setVProd(formatarBigDecimal(notaFiscal.getValorTotalProdutos()));
        icmsTot.setVFrete(formatarBigDecimal(notaFiscal.getValorFrete()));
        icmsTot.setVSeg(formatarBigDecimal(notaFiscal.getValorSeguro()));
        icmsTot.setVDesc(formatarBigDecimal(notaFiscal.getValorDesconto()));
        icmsTot.setVPIS(formatarBigDecimal(notaFiscal.getValorPis()));
        icmsTot.setVCOFINS(formatarBigDecimal(notaFiscal.getValorCofins()));
        icmsTot.setVOutro(formatarBigDecimal(notaFiscal.getValorOutrasDespesas()));
        icmsTot.setVNF(formatarBigDecimal(notaFiscal.getValorTotalNota()));
        icmsTot.setVTotTrib(formatarBigDecimal(notaFiscal.getValorTotalTributacao()));
        // Import, IPI, exemption, interstate-sharing and FCP totals are always sent as zero.
        icmsTot.setVII(formatarBigDecimal(BigDecimal.ZERO));
        icmsTot.setVIPI(formatarBigDecimal(BigDecimal.ZERO));
        icmsTot.setVICMSDeson(formatarBigDecimal(BigDecimal.ZERO));
        icmsTot.setVFCPUFDest(formatarBigDecimal(BigDecimal.ZERO));
        icmsTot.setVICMSUFDest(formatarBigDecimal(BigDecimal.ZERO));
        icmsTot.setVICMSUFRemet(formatarBigDecimal(BigDecimal.ZERO));
        icmsTot.setVFCP(formatarBigDecimal(BigDecimal.ZERO));
        icmsTot.setVFCPST(formatarBigDecimal(BigDecimal.ZERO));
        icmsTot.setVFCPSTRet(formatarBigDecimal(BigDecimal.ZERO));

        // Accumulators for the monophase totals. isCST15MonoRet forces the retention fields out
        // even when their sums stay zero.
        BigDecimal qBCMonoRet = BigDecimal.ZERO;
        BigDecimal qBCMono = BigDecimal.ZERO;
        BigDecimal vICMSMonoRet = BigDecimal.ZERO;
        BigDecimal vlrIcmsMono = BigDecimal.ZERO;
        boolean isCST15MonoRet = false;

        for (IItemNotaFiscalConsumidor item : notaFiscal.getItensNotaFiscalConsumidor()) {
            // The same fixed rate as the per-item builders, so totals match the lines before
            // rounding.
            BigDecimal adRemICMS = new BigDecimal(1.2371);
            if (item.getProduto().isDerivadoPetroleo()) {
                // CST 15 feeds the own monophase sums and sets the flag, and CST 61 feeds only the
                // retention sums. Non-fuel items are skipped entirely.
                if (Arrays.asList("15", "61").contains(item.getCodigoCstIcms().getCodigo())) {
                    if (item.getCodigoCstIcms().getCodigo().equals("15")) {
                        qBCMono = qBCMono.add(item.getQuantidade().setScale(4));
                        vlrIcmsMono = vlrIcmsMono.add(adRemICMS.multiply(item.getQuantidade()));
                        isCST15MonoRet = true;
                    } else {
                        qBCMonoRet = qBCMonoRet.add(item.getQuantidade().setScale(4));
                        // The retention value is rounded to two decimals after each addition,
                        // while the own monophase value keeps full precision until output.
                        vICMSMonoRet = vICMSMonoRet.add(adRemICMS.multiply(item.getQuantidade())).setScale(2, RoundingMode.HALF_EVEN);
                    }
                } else if (Arrays.asList("02", "53").contains(item.getCodigoCstIcms().getCodigo())) {
                    // CST 02 and 53 both add their quantity. Only the value differs: the full
                    // product for 02, operation minus deferral for 53.
                    qBCMono = qBCMono.add(item.getQuantidade().setScale(4));
                    if (item.getCodigoCstIcms().getCodigo().equals("02")) {
                        vlrIcmsMono = vlrIcmsMono.add(adRemICMS.multiply(item.getQuantidade()));
                    } else {
                        BigDecimal pDif = new BigDecimal(36.84);
                        BigDecimal vlrIcmsMonoOp = adRemICMS.multiply(item.getQuantidade());
                        BigDecimal vICMSMonoDif = vlrIcmsMonoOp.multiply(pDif).divide(new BigDecimal("100"));
                        // This matches getIcms53: the operation value minus the deferred value,
                        // added to the monophase total.
                        vlrIcmsMono = vlrIcmsMono.add(vlrIcmsMonoOp.subtract(vICMSMonoDif));
                    }
                }
            }
        }
        // A note whose only fuel items are CST 15 still gets the retention fields, sent as "0.00".
        if ((qBCMonoRet.compareTo(BigDecimal.ZERO) != 0) || isCST15MonoRet) {
            icmsTot.setqBCMonoRet(qBCMonoRet.setScale(2, RoundingMode.HALF_EVEN).toString());
        }
        if ((vICMSMonoRet.compareTo(BigDecimal.ZERO) != 0) || isCST15MonoRet) {
            // The retention value is rounded HALF_DOWN, the other totals HALF_EVEN.
            icmsTot.setvICMSMonoRet(vICMSMonoRet.setScale(2, RoundingMode.HALF_DOWN).toString());
        }
        // Quantities summed at four decimals are sent at two. 10.005 plus 5 gives 15.0050, which
        // HALF_EVEN sends as "15.00".
        if (qBCMono.compareTo(BigDecimal.ZERO) != 0) {
            icmsTot.setqBCMono(qBCMono.setScale(2, RoundingMode.HALF_EVEN).toString());
        }
        if (vlrIcmsMono.compareTo(BigDecimal.ZERO) != 0) {
            // Two CST 02 items of quantity 10 sum to about 24.742, sent as "24.74".
            icmsTot.setvICMSMono(vlrIcmsMono.setScale(2, RoundingMode.HALF_EVEN).toString());
        }

        // Set after the monophase fields. Element order in the XML still follows the JAXB mapping.
        icmsTot.setVIPIDevol(formatarBigDecimal(BigDecimal.ZERO));
        return icmsTot;
    }

    /**
     * Chooses one PIS subgroup: rate for CST 01, 02 and 05, quantity for 03, then the enum's
     * non-taxed and "others" tests.
     */
    public TNFe.InfNFe.Det.Imposto.PIS getPis(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto PIS do JAXB...");
        TNFe.InfNFe.Det.Imposto.PIS pis = objFactory.createTNFeInfNFeDetImpostoPIS();
        // A null PIS CST throws NullPointerException on the first equals call.
        if (item.getCodigoCstPis().equals(CstPisCofinsEnum.CST_01) || item.getCodigoCstPis().equals(CstPisCofinsEnum.CST_02) || item.getCodigoCstPis().equals(CstPisCofinsEnum.CST_05)) {
            pis.setPISAliq(getPisAliq(item));
        } else if (item.getCodigoCstPis().equals(CstPisCofinsEnum.CST_03)) {
            pis.setPISQtde(getPisQtde(item));
        } else if (CstPisCofinsEnum.isNaoTributado(item.getCodigoCstPis())) {
            pis.setPISNT(getPisnt(item));
        } else if (item.getCodigoCstPis().isGrupoOutros()) {
            pis.setPISOutr(getPisOutr(item));
        }
        // If no branch matches, the PIS group is returned with no subgroup set.
        return pis;
    }

    /**
     * The base sent is the item's ICMS base, getBaseCalcIcms, not a separate PIS base. COFINS and
     * the "others" groups use the same source.
     */
    public TNFe.InfNFe.Det.Imposto.PIS.PISAliq getPisAliq(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto PISAliq do JAXB...");
        TNFe.InfNFe.Det.Imposto.PIS.PISAliq pisAliq = objFactory.createTNFeInfNFeDetImpostoPISPISAliq();
        pisAliq.setCST(item.getCodigoCstPis().getCodigo());
        pisAliq.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
        pisAliq.setVPIS(formatarBigDecimal(item.getValorPis()));
        pisAliq.setPPIS(formatarBigDecimalQuatroCasas(item.getAliquotaPis()));
        return pisAliq;
    }

    /**
     * Sends quantity and value only, with no per-unit rate field.
     */
    public TNFe.InfNFe.Det.Imposto.PIS.PISQtde getPisQtde(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto PISQtde do JAXB...");
        TNFe.InfNFe.Det.Imposto.PIS.PISQtde pisQtde = objFactory.createTNFeInfNFeDetImpostoPISPISQtde();
        pisQtde.setCST(item.getCodigoCstPis().getCodigo());
        pisQtde.setQBCProd(formatarBigDecimalQuatroCasas(item.getQuantidade()));
        pisQtde.setVPIS(formatarBigDecimal(item.getValorPis()));
        return pisQtde;
    }

    /**
     * Only the CST is sent for non-taxed codes.
     */
    public TNFe.InfNFe.Det.Imposto.PIS.PISNT getPisnt(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto PISNT do JAXB...");
        TNFe.InfNFe.Det.Imposto.PIS.PISNT pisnt = objFactory.createTNFeInfNFeDetImpostoPISPISNT();
        pisnt.setCST(item.getCodigoCstPis().getCodigo());
        return pisnt;
    }

    /**
     * Same fields and sources as PISAliq, under the "others" group.
     */
    public TNFe.InfNFe.Det.Imposto.PIS.PISOutr getPisOutr(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto PISOutr do JAXB...");
        TNFe.InfNFe.Det.Imposto.PIS.PISOutr pisOutr = objFactory.createTNFeInfNFeDetImpostoPISPISOutr();
        pisOutr.setCST(item.getCodigoCstPis().getCodigo());
        pisOutr.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
        pisOutr.setVPIS(formatarBigDecimal(item.getValorPis()));
        pisOutr.setPPIS(formatarBigDecimalQuatroCasas(item.getAliquotaPis()));
        return pisOutr;
    }

    /**
     * Mirrors getPis with the COFINS CST; the same four-way choice and the same empty result when
     * nothing matches.
     */
    public TNFe.InfNFe.Det.Imposto.COFINS getCofins(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto COFINS do JAXB...");
        TNFe.InfNFe.Det.Imposto.COFINS cofins = objFactory.createTNFeInfNFeDetImpostoCOFINS();
        if (item.getCodigoCstCofins().equals(CstPisCofinsEnum.CST_01) || item.getCodigoCstCofins().equals(CstPisCofinsEnum.CST_02) || item.getCodigoCstCofins().equals(CstPisCofinsEnum.CST_05)) {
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

    public TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq getCofinsAliq(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto COFINSAliq do JAXB...");
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq cofinsAliq = objFactory.createTNFeInfNFeDetImpostoCOFINSCOFINSAliq();
        cofinsAliq.setCST(item.getCodigoCstCofins().getCodigo());
        cofinsAliq.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
        cofinsAliq.setVCOFINS(formatarBigDecimal(item.getValorCofins()));
        cofinsAliq.setPCOFINS(formatarBigDecimalQuatroCasas(item.getAliquotaCofins()));
        return cofinsAliq;
    }

    /**
     * The per-unit rate field is filled from the COFINS rate with the two-decimal formatter,
     * unlike PISQtde, which sends no rate.
     */
    public TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde getCofinsQtde(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto COFINSQtde do JAXB...");
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde cofinsQtde = objFactory.createTNFeInfNFeDetImpostoCOFINSCOFINSQtde();
        cofinsQtde.setCST(item.getCodigoCstCofins().getCodigo());
        cofinsQtde.setQBCProd(formatarBigDecimalQuatroCasas(item.getQuantidade()));
        cofinsQtde.setVAliqProd(formatarBigDecimal(item.getAliquotaCofins()));
        cofinsQtde.setVCOFINS(formatarBigDecimal(item.getValorCofins()));
        return cofinsQtde;
    }

    public TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT getCofinsnt(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto COFINSNT do JAXB...");
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT cofinsnt = objFactory.createTNFeInfNFeDetImpostoCOFINSCOFINSNT();
        cofinsnt.setCST(item.getCodigoCstCofins().getCodigo());
        return cofinsnt;
    }

    /**
     * Same sources as COFINSAliq.
     */
    private TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr getCofinsOutr(IItemNotaFiscalConsumidor item) {
        log.info("Iniciando a conversão do objeto COFINSOutr do JAXB...");
        TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr cofinsOutr = objFactory.createTNFeInfNFeDetImpostoCOFINSCOFINSOutr();
        cofinsOutr.setCST(item.getCodigoCstCofins().getCodigo());
        cofinsOutr.setVCOFINS(formatarBigDecimal(item.getValorCofins()));
        cofinsOutr.setPCOFINS(formatarBigDecimalQuatroCasas(item.getAliquotaCofins()));
        cofinsOutr.setVBC(formatarBigDecimal(item.getBaseCalcIcms()));
        return cofinsOutr;
    }

    /**
     * The freight mode is always set, so a null getTipoFrete() throws NullPointerException.
     * Carrier, vehicle and volume are added only when present.
     */
    private TNFe.InfNFe.Transp getTransp(INotaFiscalConsumidor notaFiscal) {
        log.info("Iniciando a conversão do objeto Transp do JAXB...");
        TNFe.InfNFe.Transp transp = objFactory.createTNFeInfNFeTransp();
        transp.setModFrete(String.valueOf(notaFiscal.getTipoFrete().getCodigo()));
        if (notaFiscal.getTransportador() != null) {
            transp.setTransporta(getTransporta(notaFiscal.getTransportador()));
        }
        if (notaFiscal.getVeiculo() != null) {
            transp.setVeicTransp(getVeicTransp(notaFiscal.getVeiculo()));
        }
        // At most one volume entry, created only when a volume species is set.
        if (notaFiscal.getEspecieVolumes() != null) {
            transp.getVol().add(getVol(notaFiscal));
        }
        return transp;
    }

    /**
     * Each field is null-guarded and left unset when missing. The caller ensures
     * getEspecieVolumes() is non-null.
     */
    private TNFe.InfNFe.Transp.Vol getVol(INotaFiscalConsumidor notaFiscal) {
        log.info("Iniciando a conversão do objeto Vol do JAXB...");
        TNFe.InfNFe.Transp.Vol vol = objFactory.createTNFeInfNFeTranspVol();
        vol.setEsp(notaFiscal.getEspecieVolumes().getDescricao() != null ? normalizarString(notaFiscal.getEspecieVolumes().getDescricao()) : null);
        vol.setMarca(notaFiscal.getMarcaVolumes() != null ? normalizarString(notaFiscal.getMarcaVolumes()) : null);
        vol.setNVol(notaFiscal.getNumeracaoVolumes() != null ? notaFiscal.getNumeracaoVolumes() : null);
        // Weights use three decimals, unlike the two- and four-decimal values elsewhere.
        vol.setPesoB(notaFiscal.getPesoBruto() != null ? formatarBigDecimalTresCasas(notaFiscal.getPesoBruto()) : null);
        vol.setPesoL(notaFiscal.getPesoLiquido() != null ? formatarBigDecimalTresCasas(notaFiscal.getPesoLiquido()) : null);
        vol.setQVol(notaFiscal.getQuantidadeVolumes() != null ? notaFiscal.getQuantidadeVolumes().toString() : null);
        return vol;
    }

    /**
     * Concatenates the Simples regime notice, if applicable, and the note's complementary text
     * into infCpl, or leaves it null when both are absent.
     */
    private TNFe.InfNFe.InfAdic getInfAdic(INotaFiscalConsumidor notaFiscal) {
        log.info("Iniciando a conversão do objeto InfAdic do JAXB...");
        TNFe.InfNFe.InfAdic infAdic = objFactory.createTNFeInfNFeInfAdic();
        StringBuilder informacoesAdicionais = new StringBuilder();
        if (RegimeTributarioEnum.isSimplesNacional(configuracoes.getRegimeEmpresa())) {
            // The trailing space separates the notice from any complementary text appended next;
            // trim() below drops it when nothing follows.
            informacoesAdicionais.append("DOCUMENTO EMITIDO POR ME OU EPP OPTANTE PELO SIMPLES NACIONAL. NAO PERMITE O APROVEITAMENTO A CREDITO FISCAL DE ICMS. ");
            log.info(new StringBuilder("Inserindo mensagem padrão para SN na infCpl [").append(informacoesAdicionais.toString()).append("]").toString());
        }
        String dadosAdicionais = notaFiscal.getInformacoesComplementares();
        if (StringUtils.isNotBlank(dadosAdicionais)) {
            // Newlines become spaces and tabs are removed, as in the "99" payment description.
            dadosAdicionais = dadosAdicionais.replace("\n", " ");
            dadosAdicionais = dadosAdicionais.replace("\t", "");
            informacoesAdicionais.append(dadosAdicionais);
        }
        log.info(new StringBuilder("infCpl [").append(informacoesAdicionais.toString()).append("]").toString());
        // An empty buffer yields null, so infCpl is omitted. Otherwise the trimmed text is
        // normalized.
        infAdic.setInfCpl(StringUtils.isEmpty(informacoesAdicionais.toString()) ? null : normalizarString(informacoesAdicionais.toString().trim()));
        return infAdic;
    }

    /**
     * Values longer than 11 characters become CNPJ, all others CPF. A 14-character document gives
     * CNPJ and an 11-character one gives CPF. A null argument throws NullPointerException.
     */
    protected TNFe.InfNFe.AutXML getAutXML(String cpfCnpj) {
        log.info("Iniciando a conversão do objeto AutXML do JAXB...");
        TNFe.InfNFe.AutXML autXml = objFactory.createTNFeInfNfeAutXML();
        if (cpfCnpj.length() > 11) {
            autXml.setCNPJ(cpfCnpj);
        } else {
            autXml.setCPF(cpfCnpj);
        }
        return autXml;
    }

    /**
     * A null fuel record still yields an empty Comb group, which getProd attaches.
     */
    protected TNFe.InfNFe.Det.Prod.Comb getComb(ICombustivelDocumentoFiscal combustivel) {
        log.info("Iniciando a conversão do objeto Comb do JAXB...");
        TNFe.InfNFe.Det.Prod.Comb comb = objFactory.createTNFeInfNFeDetProdComb();
        if (combustivel != null) {
            comb.setCODIF(normalizarString(combustivel.getCodigoCodif()));
            comb.setCProdANP(normalizarString(combustivel.getCodigoAnp()));
            // The consumption state must be non-null, with a sigla that TUf accepts.
            comb.setUFCons(TUf.fromValue(combustivel.getEstadoConsumo().getSigla()));
            comb.setDescANP(normalizarString(combustivel.getCodigoAnp()));
            comb.setPGLP(formatarBigDecimalQuatroCasas(combustivel.getMargemGasDerivadoPetroleo()));
            comb.setPGNn(formatarBigDecimalQuatroCasas(combustivel.getMargemGasNaturalNatiocnal()));
            comb.setPGNi(formatarBigDecimalQuatroCasas(combustivel.getMargemGasNaturalInternacional()));
        }
        return comb;
    }

    /**
     * Builds the carrier from a person record. Name and IE rules mirror the emitter, and the
     * address is flattened into one line.
     */
    private TNFe.InfNFe.Transp.Transporta getTransporta(IPessoaDocumentoFiscal transportador) {
        log.info("Iniciando a conversão do objeto Transporta do JAXB...");
        TNFe.InfNFe.Transp.Transporta transporta = objFactory.createTNFeInfNFeTranspTransporta();
        // Exactly 11 characters goes to CPF, and any other length to CNPJ padded to 14. A
        // 13-character value gains one leading zero.
        if (transportador.getCpfCnpj().length() == 11) {
            transporta.setCPF(preencherZeroEsquerda(transportador.getCpfCnpj(), 11));
        } else {
            transporta.setCNPJ(preencherZeroEsquerda(transportador.getCpfCnpj(), 14));
        }
        // razaoSocial wins when non-empty, and nomeFantasia is the fallback.
        String razaoSocial = transportador.getRazaoSocial();
        if ((razaoSocial != null) && (!razaoSocial.isEmpty())) {
            transporta.setXNome(normalizarString(razaoSocial));
        } else {
            transporta.setXNome(normalizarString(transportador.getNomeFantasia()));
        }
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
     * Joins street, number, district and city with " - ". A null part appears as the text "null",
     * since String.valueOf and StringBuilder.append both render null that way.
     */
    private String getEnderecoCompleto(IPessoaDocumentoFiscal transportador) {
        String endCompleto = new StringBuilder(String.valueOf(transportador.getEndereco()))
                .append(" - ").append(transportador.getNumero())
                .append(" - ").append(transportador.getBairro())
                .append(" - ").append(transportador.getMunicipio().getNome())
                .toString();
        // Results over 60 characters are cut to their first 59; a 75-character address keeps 59.
        if (endCompleto.length() > 60) {
            endCompleto = endCompleto.substring(0, 59);
        }
        return normalizarString(endCompleto);
    }

    /**
     * Plate and UF are always set, with UF taken from the vehicle's municipality. RNTC is set only
     * when the code is non-blank.
     */
    private TVeiculo getVeicTransp(IVeiculoNotaFiscal veiculo) {
        log.info("Iniciando a conversão do objeto TVeiculo do JAXB...");
        TVeiculo veicTransp = objFactory.createTVeiculo();
        veicTransp.setPlaca(veiculo.getPlaca());
        veicTransp.setUF(TUf.fromValue(veiculo.getMunicipio().getEstado().getSigla()));
        if (StringUtils.isNotBlank(veiculo.getCodigoAntt())) {
            veicTransp.setRNTC(veiculo.getCodigoAntt());
        }
        return veicTransp;
    }

    /**
     * Public builder for the situation query. The environment comes from configuracoes, not from
     * any note.
     */
    public TConsSitNFe getTConsSitNFe(String chaveAcesso) {
        TConsSitNFe consulta = new TConsSitNFe();
        consulta.setChNFe(chaveAcesso);
        consulta.setVersao(VersaoXMLEnum.NFCE.getVersao());
        consulta.setTpAmb(configuracoes.getAmbiente().getCodigo());
        consulta.setXServ("CONSULTAR");
        return consulta;
    }

    /**
     * Builds a one-event cancellation envelope. Event sequence and lot id are both fixed at 1, so
     * each call describes a first event.
     */
    private TEnvEvento getTEnvEventoCancelamento(INotaFiscalConsumidor notaFiscalConsumidor, String motivoCancelamento, String chaveAcessoSustituta) {
        TEnvEvento tenv = new TEnvEvento();
        TEvento evt;
        String nrSeqEvento = "1";
        // A blank or null substitute key selects plain cancellation. Any other value selects
        // cancellation with substitution and adds the author fields below.
        TipoEventoEnum evento = StringUtils.isBlank(chaveAcessoSustituta) ? TipoEventoEnum.CANCELAMENTO : TipoEventoEnum.CANCELAMENTO_COM_SUBSTITUICAO;
        evt = new TEvento();
        evt.setVersao(VersaoXMLEnum.EVENTO.getVersao());
        TEvento.InfEvento inf = new TEvento.InfEvento();
        inf.setChNFe(notaFiscalConsumidor.getNumeroChaveAcesso());
        inf.setCOrgao(configuracoes.getEstado().getCodigoIbge().toString());
        inf.setCNPJ(notaFiscalConsumidor.getEmitente().getCpfCnpj());
        inf.setTpAmb(notaFiscalConsumidor.getTipoAmbiente().getCodigo());
        inf.setDhEvento(formatarDataUTC(new Date()));
        // The Id is "ID" + event type code + the 44-character key + the sequence padded to two
        // digits, so the sequence "1" ends the Id with "01".
        inf.setId(new StringBuilder("ID").append(evento.getCodigo()).append(notaFiscalConsumidor.getNumeroChaveAcesso()).append(StringUtils.leftPad(nrSeqEvento, 2, '0')).toString());
        inf.setNSeqEvento(nrSeqEvento);
        inf.setTpEvento(evento.getCodigo());
        inf.setVerEvento(VersaoXMLEnum.EVENTO.getVersao());
        TEvento.InfEvento.DetEventoCancelamento dec = new TEvento.InfEvento.DetEventoCancelamento();
        dec.setDescEvento(evento.getServico());
        dec.setNProt(notaFiscalConsumidor.getNumeroProtocolo());
        dec.setxJust(normalizarString(motivoCancelamento));
        dec.setVersao(VersaoXMLEnum.EVENTO.getVersao());
        // Only substitution events carry the author's state, author type "1", application version
        // and the referenced key.
        if (evento.equals(TipoEventoEnum.CANCELAMENTO_COM_SUBSTITUICAO)) {
            dec.setCOrgaoAutor(configuracoes.getEstado().getCodigoIbge().toString());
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
     * Environment and receipt number come from the lot, which must already hold the receipt
     * returned for its submission.
     */
    private TConsReciNFe getTConsReciNFe(ILoteNfce lote) {
        TConsReciNFe consRecNFe = new TConsReciNFe();
        consRecNFe.setVersao(VersaoXMLEnum.NFCE.getVersao());
        consRecNFe.setTpAmb(lote.getAmbiente());
        consRecNFe.setNRec(lote.getNumeroRecibo());
        return consRecNFe;
    }

    /**
     * Status query for the configured state in the given environment.
     */
    private TConsStatServ getTConsStatServ(AmbienteEnum ambiente) {
        TConsStatServ consultaStatus = new TConsStatServ();
        consultaStatus.setTpAmb(ambiente.getCodigo());
        consultaStatus.setVersao(VersaoXMLEnum.NFCE.getVersao());
        consultaStatus.setCUF(configuracoes.getEstado().getCodigoIbge().toString());
        consultaStatus.setXServ("STATUS");
        return consultaStatus;
    }

    /**
     * Decides the CEST date gate for getProd. For other states, it returns true only when the
     * emission date is strictly after a fixed cutoff taken from literal text and passed through
     * Helper.zerarHoras.
     */
    public boolean isLiberadoNotaTecnica(Date dataEmissao) {
        // A configured "MG" state always passes, whatever the date.
        if (configuracoes.getEstado().getSigla().equals("MG")) {
            return true;
        }
        try {
            // A null emission date throws NullPointerException here. A parse failure of the
            // literal returns false rather than propagating.
            return dataEmissao.after(Helper.zerarHoras(Helper.parseToDate("01/04/2025")));
        } catch (ParseException e) {
            return false;
        }
    }

}
