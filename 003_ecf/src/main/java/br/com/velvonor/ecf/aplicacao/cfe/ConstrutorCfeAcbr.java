/*
 * Builds the plain-text sale file for ACBr from a CupomFiscal. getCupomForAcbr joins a series of
 * bracketed sections. A private builder produces each section as a StringBuilder of "key=value"
 * lines, each line ended by the platform line separator. The section order is fixed: infCFe,
 * Identificacao, Emitente, Destinatario, an optional Entrega, a group of tax sections for each
 * item, Total, an optional DescAcrEntr, one Pagto per payment, and DadosAdicionais. The inherited
 * constructor loads the test flag and the SatFiscal parameters, and these decide which CNPJ and IE
 * are written. Cancellation builds nothing and hands back the XML already kept on the coupon.
 */
package br.com.velvonor.ecf.aplicacao.cfe;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Classe responsável pela contrução dos CFE para classe ACBr.
 * 
 */
public class ConstrutorCfeAcbr extends ConstrutorCfeAbstract {

    /**
     * This logger is kept apart from the parent's private one, so messages from this class are
     * logged under this class's name.
     */
    private Logger log = Logger.getLogger(ConstrutorCfeAcbr.class);

    /*
     * (non-Javadoc)
     * 
     * @see br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeAbstract#getCfeEnvioVenda(br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal)
     */
    @Override
    public String getCfeEnvioVenda(CupomFiscal cupomFiscal) throws SAXException, IOException,
            ParserConfigurationException, JAXBException, TransformerException {
        // A sale produces exactly the text of getCupomForAcbr. That method declares no checked
        // exceptions, so none of the listed ones can come from this path.
        return getCupomForAcbr(cupomFiscal);
    }

    /*
     * (non-Javadoc)
     * 
     * @see br.com.velvonor.ecf.aplicacao.cfe.ConstrutorCfeAbstract#getCfeEnvioCancelamento(br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal)
     */
    @Override
    public String getCfeEnvioCancelamento(CupomFiscal cupomFiscal) throws SAXException, IOException,
            ParserConfigurationException, JAXBException, TransformerException {
        // No file is built for cancellation. The XML already stored on the coupon is returned as
        // it is, without any check here.
        return cupomFiscal.getConteudoXml();
    }

    /**
     * Cria o cupom para o ACBr
     * @param cupomFiscal
     * @return
     */
    public String getCupomForAcbr(CupomFiscal cupomFiscal) {

        // One builder collects the whole file. Each helper returns its own StringBuilder, and this
        // method appends them in the order the file needs.
        StringBuilder cupom = new StringBuilder();

        // infCFe comes first and holds only the layout version, which is read from the logged
        // company's preferences at call time.
        cupom.append(getInfCfe());

        // Identificacao calls getCnpjSoftwareHouse. Its CNPJ therefore follows the environment
        // flag that was loaded when this object was constructed, not the flag at call time.
        cupom.append(getIdentificacao(cupomFiscal));

        // Dados do Emitente
        cupom.append(getEmitente(cupomFiscal.getEmitente()));

        // Destinatário
        cupom.append(getDestinatario(cupomFiscal));

        // Entrega
        if (cupomFiscal.getDestinatario() != null) {
            // Entrega reads the address from the recipient's ClienteFornecedor, so it is written
            // only when the coupon has one. Destinatario above is always written, from the
            // coupon's own CPF and name fields.
            cupom.append(getEntrega(cupomFiscal.getDestinatario()));
        }

        // Produtos
        for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()) {
            // Each item yields, in this order: Produto, ICMS, PIS, an optional PISST, COFINS and
            // an optional COFINSST. All of them carry the same getPosicaoItemTresCasa suffix,
            // which ties the sections of one item together.
            cupom.append(getProduto(item));
            cupom.append(getIcmsItem(item));
            cupom.append(getPisItem(item));
            // The ST sections are added only for the quantity-based PIS/COFINS CST. This is the
            // same test that makes getPisItem write qBCProd and vAliqProd instead of vBC.
            if (item.getCstPisCofins().isPisCofinsTributadoQuantidade()) {
                cupom.append(getPisStItem(item));
            }
            cupom.append(getCofinsItem(item));
            if (item.getCstPisCofins().isPisCofinsTributadoQuantidade()) {
                cupom.append(getCofinsStItem(item));
            }
        }

        // Total
        cupom.append(getTotalCupom(cupomFiscal));

        // Desconto/Acréscimo do subtotal
        if (cupomFiscal.getValorAcrescimoSubtotal().compareTo(BigDecimal.ZERO) > 0
                || cupomFiscal.getValorDescontoSubtotal().compareTo(BigDecimal.ZERO) > 0) {
            // The section is written when either the surcharge or the discount is positive, and it
            // then carries both keys. Both getters must return non-null values, because compareTo
            // is called on each of them first.
            cupom.append(getDescontoAcrescimoSubtotal(cupomFiscal));
        }

        // Payment positions start at 1 and follow the iteration order of getFormasPagamentos.
        // getPagamento pads them to three digits, so the second payment becomes [Pagto002].
        int posicao = 1;
        for (FormaPagamentoCupomFiscal pagto : cupomFiscal.getFormasPagamentos()) {
            cupom.append(getPagamento(pagto, posicao));
            posicao++;
        }

        // Dados adicionais
        cupom.append(getDadosAdicionais(cupomFiscal));

        log.info("Criado arquivo de venda (cupom fiscal) do ACBr");

        return cupom.toString();
    }

    private StringBuilder getInfCfe() {
        StringBuilder infCfe = new StringBuilder();
        log.debug("Criando [infCFe] do arquivo de venda do ACBr...");
        infCfe.append("[infCFe]").append(System.lineSeparator());

        // Only versions 007 and 008 write a versao line. Any other value falls to default, and the
        // section then holds only its [infCFe] header.
        switch (PreferenciaHelper.getPreferenciaEmpresaLogada().getVersaoSat()) {
        case VERSAO_007:
            infCfe.append("versao=0.07").append(System.lineSeparator());
            break;
        case VERSAO_008:
            infCfe.append("versao=0.08").append(System.lineSeparator());
            break;
        default:
        	break;
        }

        return infCfe;
    }

    private StringBuilder getIdentificacao(CupomFiscal cupomFiscal) {
        StringBuilder ide = new StringBuilder("[Identificacao]");
        log.debug("Criando [Identificacao] do arquivo de venda do ACBr...");
        ide.append(System.lineSeparator());
        // This CNPJ is the software house's. It is the SatFiscal test CNPJ when ambienteTestes is
        // true, and the fixed SoftwareHouseEnum value otherwise.
        ide.append("CNPJ=").append(getCnpjSoftwareHouse());
        ide.append(System.lineSeparator());
        ide.append("signAC=").append(cupomFiscal.getAssinatura());
        ide.append(System.lineSeparator());
        // getNumeroCaixa must not be null, because toString is called on it directly.
        ide.append("numeroCaixa=").append(cupomFiscal.getNumeroCaixa().toString());
        ide.append(System.lineSeparator());
        return ide;
    }

    private StringBuilder getEmitente(ClienteFornecedor clifor) {
        StringBuilder emitente = new StringBuilder("[Emitente]");
        log.debug("Criando [Emitente] do arquivo de venda do ACBr...");
        emitente.append(System.lineSeparator());
        emitente.append("CNPJ=");
        // In the test environment both CNPJ and IE come from the SatFiscal test parameters, and
        // the emitter's own numbers are ignored. IM always comes from the emitter.
        if (ambienteTestes) {
            emitente.append(parametroCupomFiscal.getCnpjContribuinteTeste());
            emitente.append(System.lineSeparator());
            emitente.append("IE=").append(parametroCupomFiscal.getIncricaoEstadualContribuinteTeste());
        } else {
            emitente.append(clifor.getCpfCnpj());
            emitente.append(System.lineSeparator());
            emitente.append("IE=").append(clifor.getInscricaoEstadual());
        }
        emitente.append(System.lineSeparator());
        emitente.append("IM=");
        // A null municipal registration still writes the "IM=" key, with an empty value.
        if (clifor.getInscricaoMunicipal() != null) {
            emitente.append(clifor.getInscricaoMunicipal());
        }
        emitente.append(System.lineSeparator());
        // indRatISSQN is always written as S, whatever the emitter is.
        emitente.append("indRatISSQN=").append("S");
        emitente.append(System.lineSeparator());
        return emitente;
    }

    private StringBuilder getDestinatario(CupomFiscal cupomFiscal) {
        StringBuilder destinatario = new StringBuilder("[Destinatario]");
        log.debug("Criando [Destinatario] do arquivo de venda do ACBr...");
        destinatario.append(System.lineSeparator());
        // A null CPF or a null name gives an empty value, not a missing key, so every coupon gets
        // both CNPJCPF and xNome.
        destinatario.append("CNPJCPF=")
                .append(cupomFiscal.getCpfDestinatario() != null ? normalizarString(cupomFiscal.getCpfDestinatario())
                        : "");
        destinatario.append(System.lineSeparator());
        destinatario.append("xNome=")
                .append(cupomFiscal.getNomeDestinatario() != null ? normalizarString(cupomFiscal.getNomeDestinatario())
                        : "");
        destinatario.append(System.lineSeparator());
        return destinatario;
    }

    private StringBuilder getEntrega(ClienteFornecedor clifor) {
        StringBuilder entrega = new StringBuilder("[Entrega]");
        log.debug("Criando [Entrega] do arquivo de venda do ACBr...");
        entrega.append(System.lineSeparator());
        // Street, number, district and municipality name go to normalizarString with no null or
        // blank check. Only the complement falls back to an empty value when it is blank.
        // getMunicipio and its getEstado must be present for the xMun and UF lines.
        entrega.append("xLgr=").append(normalizarString(clifor.getEndereco()));
        entrega.append(System.lineSeparator());
        entrega.append("nro=").append(normalizarString(clifor.getNumero()));
        entrega.append(System.lineSeparator());
        entrega.append("xCpl=")
                .append(StringUtils.isNotBlank(clifor.getComplemento()) ? normalizarString(clifor.getComplemento())
                        : "");
        entrega.append(System.lineSeparator());
        entrega.append("xBairro=").append(normalizarString(clifor.getBairro()));
        entrega.append(System.lineSeparator());
        entrega.append("xMun=").append(normalizarString(clifor.getMunicipio().getNome()));
        entrega.append(System.lineSeparator());
        entrega.append("UF=").append(clifor.getMunicipio().getEstado().getSigla());
        entrega.append(System.lineSeparator());
        return entrega;
    }

    private StringBuilder getProduto(ItemCupomFiscal item) {
        StringBuilder produto = new StringBuilder();
        log.debug(new StringBuilder("Criando [Produto").append(item.getPosicaoItemTresCasa())
                .append("] do arquivo de venda do ACBr...").toString());
        produto.append("[Produto").append(item.getPosicaoItemTresCasa()).append("]");
        produto.append(System.lineSeparator());
        produto.append("cProd=").append(normalizarString(item.getProduto().getCodigoInterno()));
        produto.append(System.lineSeparator());
        produto.append("infAdProd=");
        // The infAdProd and cEAN keys are always written. The EAN value appears only when it is
        // not blank and isEanValido holds, otherwise cEAN is left empty.
        if (StringUtils.isNotBlank(item.getInfAdicional())) {
            produto.append(normalizarString(item.getInfAdicional()));
        }
        produto.append(System.lineSeparator());
        produto.append("cEAN=");
        if (StringUtils.isNotBlank(item.getProduto().getEanComercial()) && item.getProduto().isEanValido()) {
            produto.append(item.getProduto().getEanComercial());
        }
        produto.append(System.lineSeparator());
        // Commas in the description become dots before normalizing, so the value holds no commas.
        // For example, "Cafe, 500g" becomes "Cafe. 500g".
        produto.append("xProd=").append(normalizarString(item.getDescricaoProdutoParaAcbr().replace(',', '.')));
        produto.append(System.lineSeparator());
        produto.append("NCM=").append(item.getProduto().getNcm());
        produto.append(System.lineSeparator());
        produto.append("CFOP=").append(item.getCfop().getCodigo());
        produto.append(System.lineSeparator());
        produto.append("uCom=").append(normalizarString(item.getProduto().getUnidadeMedidaComercial().getSigla()));
        produto.append(System.lineSeparator());
        // Combustivel is fixed at 0 for every item.
        produto.append("Combustivel=").append("0");
        produto.append(System.lineSeparator());
        // Quantity, unit price, discount, other charges and the tax total are appended in their
        // own string form. The tax bases and rates further down go through formatarBigDecimal
        // instead.
        produto.append("qCom=").append(item.getQuantidade());
        produto.append(System.lineSeparator());
        produto.append("vUnCom=").append(item.getValorUnitario());
        produto.append(System.lineSeparator());
        produto.append("indRegra=").append(item.getRegraCalculo().getSigla());
        produto.append(System.lineSeparator());
        produto.append("vDesc=").append(item.getValorDesconto());
        produto.append(System.lineSeparator());
        produto.append("vOutro=").append(item.getValorOutros());
        produto.append(System.lineSeparator());
        produto.append("vItem12741=").append(item.getValorTotalTributacao());
        produto.append(System.lineSeparator());
        return produto;
    }

    private StringBuilder getIcmsItem(ItemCupomFiscal item) {
        StringBuilder icms = new StringBuilder();
        // The ICMS code is read once here and used only for the pICMS test below.
        String cstIcms = item.getCstIcms().getCodigo();
        log.debug(new StringBuilder("Criando [ICMS").append(item.getPosicaoItemTresCasa())
                .append("] do arquivo de venda do ACBr...").toString());
        icms.append("[ICMS").append(item.getPosicaoItemTresCasa()).append("]");
        icms.append(System.lineSeparator());
        icms.append("Orig=").append(item.getProduto().getOrigemMercadoria().getCodigo());
        icms.append(System.lineSeparator());
        // Simples Nacional codes are written under the CSOSN key and all other codes under CST.
        // The value written is the same code in both cases.
        if (item.getCstIcms().isIcmsSimplesNacional()) {
            icms.append("CSOSN=").append(item.getCstIcms().getCodigo());
            icms.append(System.lineSeparator());
        } else {
            icms.append("CST=").append(item.getCstIcms().getCodigo());
            icms.append(System.lineSeparator());
        }
        // A rate line is written only for codes 00, 20, 90 and 900. A code such as 40 writes only
        // Orig and the CST or CSOSN line.
        if (cstIcms.equals("00") || cstIcms.equals("20") || cstIcms.equals("90") || cstIcms.equals("900")) {
            icms.append("pICMS=").append(formatarBigDecimal(item.getAliquotaIcms()));
            icms.append(System.lineSeparator());
        }
        return icms;
    }

    private StringBuilder getPisItem(ItemCupomFiscal item) {
        StringBuilder pis = new StringBuilder();
        CST cst = item.getCstPisCofins();
        log.debug(new StringBuilder("Criando [PIS").append(item.getPosicaoItemTresCasa())
                .append("] do arquivo de venda do ACBr...").toString());
        pis.append("[PIS").append(item.getPosicaoItemTresCasa()).append("]");
        pis.append(System.lineSeparator());
        pis.append("CST=").append(item.getCstPisCofins().getCodigo());
        pis.append(System.lineSeparator());
        // Rate-based and other-operations CSTs write vBC as the item total and pPIS as the PIS
        // rate. Quantity-based CSTs write the same two values under qBCProd and vAliqProd. Any
        // other CST leaves only the CST line.
        if (cst.isPisCofinsTributadoAliquota() || cst.isPisCofinsOutrasOperacoes()) {
            pis.append("vBC=").append(formatarBigDecimal(item.getValorTotal()));
            pis.append(System.lineSeparator());
            pis.append("pPIS=").append(formatarBigDecimal(item.getAliquotaPis()));
            pis.append(System.lineSeparator());
        } else if (cst.isPisCofinsTributadoQuantidade()) {
            pis.append("qBCProd=").append(formatarBigDecimal(item.getValorTotal()));
            pis.append(System.lineSeparator());
            pis.append("vAliqProd=").append(formatarBigDecimal(item.getAliquotaPis()));
            pis.append(System.lineSeparator());
        }
        return pis;
    }

    private StringBuilder getPisStItem(ItemCupomFiscal item) {
        StringBuilder pisst = new StringBuilder();
        log.debug(new StringBuilder("Criando [PISST").append(item.getPosicaoItemTresCasa())
                .append("] do arquivo de venda do ACBr...").toString());
        // PISST writes both the rate-based and the quantity-based keys. All four values come from
        // the item total and the PIS rate.
        pisst.append("[PISST").append(item.getPosicaoItemTresCasa()).append("]");
        pisst.append(System.lineSeparator());
        pisst.append("vBC=").append(formatarBigDecimal(item.getValorTotal()));
        pisst.append(System.lineSeparator());
        pisst.append("pPIS=").append(formatarBigDecimal(item.getAliquotaPis()));
        pisst.append(System.lineSeparator());
        pisst.append("qBCProd=").append(formatarBigDecimal(item.getValorTotal()));
        pisst.append(System.lineSeparator());
        pisst.append("vAliqProd=").append(formatarBigDecimal(item.getAliquotaPis()));
        pisst.append(System.lineSeparator());
        return pisst;
    }

    private StringBuilder getCofinsItem(ItemCupomFiscal item) {
        StringBuilder cofins = new StringBuilder();
        CST cst = item.getCstPisCofins();
        log.debug(new StringBuilder("Criando [COFINS").append(item.getPosicaoItemTresCasa())
                .append("] do arquivo de venda do ACBr...").toString());
        cofins.append("[COFINS").append(item.getPosicaoItemTresCasa()).append("]");
        cofins.append(System.lineSeparator());
        cofins.append("CST=").append(item.getCstPisCofins().getCodigo());
        cofins.append(System.lineSeparator());
        // The branches match getPisItem, with the COFINS rate used in the rate branch. The
        // quantity-based branch writes qBCProd and vAliqProd with empty values.
        if (cst.isPisCofinsTributadoAliquota() || cst.isPisCofinsOutrasOperacoes()) {
            cofins.append("vBC=").append(formatarBigDecimal(item.getValorTotal()));
            cofins.append(System.lineSeparator());
            cofins.append("pCOFINS=").append(formatarBigDecimal(item.getAliquotaCofins()));
            cofins.append(System.lineSeparator());
        } else if (cst.isPisCofinsTributadoQuantidade()) {
            cofins.append("qBCProd=").append("");
            cofins.append(System.lineSeparator());
            cofins.append("vAliqProd=").append("");
            cofins.append(System.lineSeparator());
        }
        return cofins;
    }

    private StringBuilder getCofinsStItem(ItemCupomFiscal item) {
        StringBuilder cofinsst = new StringBuilder();
        log.debug(new StringBuilder("Criando [COFINSST").append(item.getPosicaoItemTresCasa())
                .append("] do arquivo de venda do ACBr...").toString());
        // COFINSST fills vBC and pCOFINS from the item total and the COFINS rate, and writes the
        // two quantity keys empty.
        cofinsst.append("[COFINSST").append(item.getPosicaoItemTresCasa()).append("]");
        cofinsst.append(System.lineSeparator());
        cofinsst.append("vBC=").append(formatarBigDecimal(item.getValorTotal()));
        cofinsst.append(System.lineSeparator());
        cofinsst.append("pCOFINS=").append(formatarBigDecimal(item.getAliquotaCofins()));
        cofinsst.append(System.lineSeparator());
        cofinsst.append("qBCProd=").append("");
        cofinsst.append(System.lineSeparator());
        cofinsst.append("vAliqProd=").append("");
        cofinsst.append(System.lineSeparator());
        return cofinsst;
    }

    private StringBuilder getTotalCupom(CupomFiscal cupomFiscal) {

        StringBuilder total = new StringBuilder("[Total]");
        log.debug("Criando [Total] do arquivo de venda do ACBr...");
        total.append(System.lineSeparator());
        // Total carries only the value from getValorTotalTributacao, appended as is. No other
        // total key is written in this section.
        total.append("vCFeLei12741=").append(cupomFiscal.getValorTotalTributacao());
        total.append(System.lineSeparator());
        return total;
    }

    private StringBuilder getDescontoAcrescimoSubtotal(CupomFiscal cupomFiscal) {
        StringBuilder descontoAcrescimo = new StringBuilder("[DescAcrEntr]");
        log.debug("Criando [DescAcrEntr] do arquivo de venda do ACBr...");
        descontoAcrescimo.append(System.lineSeparator());
        // Both values are appended unformatted, so the one that is not positive still appears with
        // its own value.
        descontoAcrescimo.append("vAcresSubtot=").append(cupomFiscal.getValorAcrescimoSubtotal());
        descontoAcrescimo.append(System.lineSeparator());
        descontoAcrescimo.append("vDescSubtot=").append(cupomFiscal.getValorDescontoSubtotal());
        descontoAcrescimo.append(System.lineSeparator());
        return descontoAcrescimo;
    }

    private StringBuilder getPagamento(FormaPagamentoCupomFiscal pagto, int posicao) {
        StringBuilder pagamento = new StringBuilder();
        log.debug(new StringBuilder("Criando [Pagto").append(StringUtils.leftPad(String.valueOf(posicao), 3, "0"))
                .append("] do arquivo de venda do ACBr...").toString());
        pagamento.append("[Pagto").append(StringUtils.leftPad(String.valueOf(posicao), 3, "0")).append("]");
        pagamento.append(System.lineSeparator());
        // Boleto, no-payment and duplicata are all written with code 99. Every other form uses its
        // own getCodigo value.
        if (Arrays.asList(FormaPagamentoEnum.BOLETO_BANCARIO, FormaPagamentoEnum.SEM_PAGAMENTO,
                FormaPagamentoEnum.DUPLICATA).contains(pagto.getForma())) {
            pagamento.append("cMP=").append("99");            
        } else {
            pagamento.append("cMP=").append(pagto.getForma().getCodigo());
        }
        pagamento.append(System.lineSeparator());
        // Unlike the DescAcrEntr values, the amount paid goes through formatarBigDecimal.
        pagamento.append("vMP=").append(formatarBigDecimal(pagto.getValorPago()));
        pagamento.append(System.lineSeparator());      
        return pagamento;
    }

    private StringBuilder getDadosAdicionais(CupomFiscal cupomFiscal) {
        StringBuilder dadosAdic = new StringBuilder("[DadosAdicionais]");
        log.debug("Criando [DadosAdicionais] do arquivo de venda do ACBr...");
        dadosAdic.append(System.lineSeparator());
        dadosAdic.append("infCpl=");
        // When the additional information is null, infCpl is written with an empty value, so the
        // key is always present.
        if (cupomFiscal.getInformacoesComplementares() != null) {
            dadosAdic.append(normalizarString(cupomFiscal.getInformacoesComplementares()));
        }
        dadosAdic.append(System.lineSeparator());
        return dadosAdic;
    }
}
