package br.com.velvonor.ecf.aplicacao.cfe;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.VersaoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v008.ConfigInterfaceRede;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v008.EnvCFe;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v008.InfCFeCanc;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v008.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.ConfiguracaoRedeSat;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.InterfaceRedeSatEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.ProxySatEnum;

import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Classe responsável por gerar os XMLs do CFe V008.
 */
public class ConstrutorCfeV008 extends ConstrutorCfeAbstract {

    private ObjectFactory objectFactory;    
    
    private Logger log = Logger.getLogger(ConstrutorCfeV008.class);
    
    /**
     * A single ObjectFactory is created per builder and used for every element it builds.
     */
    public ConstrutorCfeV008() {
        this.objectFactory = new ObjectFactory();
    }
    
    @Override
    public String getCfeEnvioVenda(CupomFiscal cupomFiscal) throws SAXException, IOException, 
                ParserConfigurationException, JAXBException, TransformerException{
        log.info("Obtendo os dados da venda, conforme o cupom fiscal informado");
        EnvCFe.LoteCFe.CFe cfe = this.getCFe(cupomFiscal);
        
        //converter objecto JAXB para String
        String xmlCfe = XMLHelper.getXMLtoString(cfe);
        
        log.info("XML de Envio: " + xmlCfe);
        return xmlCfe;
    }
    
    @Override
    public String getCfeEnvioCancelamento(CupomFiscal cupomFiscal) throws SAXException, IOException, ParserConfigurationException, JAXBException, TransformerException {
        InfCFeCanc infCanc = this.getCFeCanc(cupomFiscal);
        String xmlCanc =  XMLHelper.getXMLtoString(infCanc);
        
        // The marshalled InfCFeCanc is wrapped in a hand-built CFeCanc root here, so this method
        // returns the full cancellation document while getCFeCanc and getCFeCancAcbr return only
        // the inner part.
        xmlCanc = "<CFeCanc>" + xmlCanc + "</CFeCanc>";
        
        log.info("XML de Cancelamento: " + xmlCanc);
        return xmlCanc;
    }
    
    /**
     * Passa os dados do cupom para um objeto InfCFeCanc,
     * para ser usado no JAXB para converter em XML.
     */
    public InfCFeCanc getCFeCancAcbr(CupomFiscal cupomFiscal){
        InfCFeCanc infCfeCanc = this.objectFactory.createInfCFeCanc();
        // The access key is prefixed with "CFe" to form chCanc. If getChaveAcesso() already
        // includes that prefix, the result carries it twice.
        infCfeCanc.setChCanc("CFe" + cupomFiscal.getChaveAcesso());
        
        //IDE
        infCfeCanc.setIde(this.getIde(cupomFiscal));
        return infCfeCanc;
    }
    
    /**
     * Passa os dados do cupom para um objeto InfCFeCanc,
     * para ser usado no JAXB para converter em XML.
     */
    public InfCFeCanc getCFeCanc(CupomFiscal cupomFiscal){
        InfCFeCanc infCfeCanc = this.objectFactory.createInfCFeCanc();
        infCfeCanc.setChCanc("CFe" + cupomFiscal.getChaveAcesso());
        
        //IDE
        infCfeCanc.setIde(this.getIde(cupomFiscal));

        // Emit, Dest and Total are attached as new, empty objects, so the cancellation XML carries
        // those groups with no content of their own. Only the chCanc key and Ide hold data from
        // the sale.
        infCfeCanc.setEmit(this.objectFactory.createEnvCFeLoteCFeCFeInfCFeEmit());
        infCfeCanc.setDest(this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDest());
        infCfeCanc.setTotal(this.objectFactory.createEnvCFeLoteCFeCFeInfCFeTotal());
        
        return infCfeCanc;
    }
    
    /**
     * Passa os dados do cupom para um objeto CFe,
     * para ser usado no JAXB para converter em XML.
     * 
     */
    public EnvCFe.LoteCFe.CFe getCFe(CupomFiscal cupomFiscal){
        log.info("Iniciando a conversão do objeto CFe do JAXB...");
        
        EnvCFe.LoteCFe.CFe cfe = this.objectFactory.createEnvCFeLoteCFeCFe();
        cfe.setInfCFe(this.getInfCFe(cupomFiscal));
        return cfe;
    }
    
    /**
     * Converte os dados do JPA de InfCFe para JAXB.
     */
    private EnvCFe.LoteCFe.CFe.InfCFe getInfCFe(CupomFiscal cupomFiscal){
        log.info("Iniciando a conversão do objeto InfCFe do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe infCfe = this.objectFactory.createEnvCFeLoteCFeCFeInfCFe();
        
        // The data version comes from the shared enum, so it always matches the V008 model classes
        // used by this builder.
        infCfe.setVersaoDadosEnt(VersaoSATEnum.VERSAO_008.getVersao()); //03
        
        //IDE
        infCfe.setIde(this.getIde(cupomFiscal)); //5
        
        //EMIT
        infCfe.setEmit(this.getEmit()); //28
        
        //DEST
        infCfe.setDest(this.getDest(cupomFiscal)); //39
        
        //DET
        for(ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()){
            infCfe.getDet().add(this.getDet(item)); //261
        }
        
        //TOTAL
        infCfe.setTotal(this.getTotal(cupomFiscal)); //270
        
        //PAGAMENTO
        infCfe.setPgto(this.getPgto(cupomFiscal)); //279
        
        //INF ADICIONAIS
        infCfe.setInfAdic(this.getInfAdic(cupomFiscal)); //305
        
        return infCfe;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Ide getIde(CupomFiscal cupomFiscal){
        log.info("Iniciando a conversão do objeto Ide do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Ide ide = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeIde();
        
        ide.setCNPJ(this.getCnpjSoftwareHouse()); //7
        // The till number is left-padded with zeros to 3 digits, for example 7 becomes "007".
        // getNumeroCaixa() must be non-null.
        ide.setNumeroCaixa(FormatterHelper.preencherZeroEsquerda(cupomFiscal.getNumeroCaixa().toString(), 3)); //8
        ide.setSignAC(cupomFiscal.getAssinatura()); //9
        
        return ide;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Emit getEmit(){
        log.info("Iniciando a conversão do objeto Emit do JAXB...");
        Empresa empresa = EmpresaHelper.getEmpresaLogada();
        EnvCFe.LoteCFe.CFe.InfCFe.Emit emit = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeEmit();
        
        // In test mode the emitter CNPJ and IE come from the coupon parameters instead of the
        // logged-in company. The IM still comes from the company in both modes.
        if(this.ambienteTestes){
            emit.setCNPJ(this.parametroCupomFiscal.getCnpjContribuinteTeste()); //30
            emit.setIE(this.parametroCupomFiscal.getIncricaoEstadualContribuinteTeste()); //47
        }else{
            emit.setCNPJ(empresa.getCnpj()); //31
            emit.setIE(empresa.getInscricaoEstadual()); //48
        }
        
        // IM is sent only when it has non-blank text, so an empty or blank registration leaves the
        // element out.
        if(StringUtils.isNotBlank(empresa.getInscricaoMunicipal())){
            emit.setIM(empresa.getInscricaoMunicipal()); //49
        }
        
        emit.setCRegTribISSQN("1"); //50  1 = Microempresa, 2 = Empresa de Pequeno Porte e 3 = Normal
                                    //em uma situação real deve ser preenchido baseado na empresa
        emit.setIndRatISSQN("S"); //51 - S = SIM ou N = nao
                                    //em uma situação real deve ser preenchido baseado na empresa
        
        return emit;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Dest getDest(CupomFiscal cupomFiscal){
        log.info("Iniciando a conversão do objeto Dest do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Dest dest = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDest();
        
        // The recipient name is always set through normalizarString, even when the document field
        // is null.
        dest.setXNome(this.normalizarString(cupomFiscal.getNomeDestinatario())); //51
        
        if(cupomFiscal.getCpfDestinatario() != null){
            // Exactly 11 characters is treated as a CPF, and any other length, such as the 14 of a
            // CNPJ, goes to CNPJ. The value is passed through unchanged, so a document containing
            // punctuation has a different length and is routed by that length.
            if(cupomFiscal.getCpfDestinatario().length() == 11){
                dest.setCPF(cupomFiscal.getCpfDestinatario());
            } else{
                dest.setCNPJ(cupomFiscal.getCpfDestinatario());
            }
        }
        
        return dest;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det getDet(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto Det do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det det = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDet();
        
        det.setNItem(String.valueOf(item.getPosicaoItem())); //52
        det.setProd(this.getProd(item)); //53

        det.setImposto(this.getImposto(item)); //98
        
        String infAdicional = this.normalizarString(item.getInfAdicional());
        if(StringUtils.isNotBlank(infAdicional)){
            det.setInfAdProd(infAdicional);//115 INFORMACOES ADICIONAIS
        }
        
        return det;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod getProd(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto Prod do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod prod = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetProd();
        
        prod.setCProd(this.normalizarString(item.getProduto().getCodigoInterno())); //54
        prod.setCEAN(this.normalizarString(item.getProduto().getEanComercial())); //55
        // Commas in the description are turned into dots before normalization, so "A,B" is sent as
        // "A.B".
        prod.setXProd(this.normalizarString(item.getDescricaoProduto().replace(',', '.'))); //56 - nao deve existir caracteres invalidos
        // NCM is trimmed but not normalized, and a null NCM throws here.
        prod.setNCM(item.getProduto().getNcm().trim()); // 52 - novo
        prod.setCFOP(item.getCfop().getCodigo()); //57
        prod.setUCom(normalizarString(item.getProduto().getUnidadeComercial())); // 63
        // Quantity uses four decimal places, while the unit price, discount and other values below
        // use formatarBigDecimal.
        prod.setQCom(this.formatarBigDecimalQuatroCasas(item.getQuantidade()));  //64
        prod.setVUnCom(this.formatarBigDecimal(item.getValorUnitario())); //65
        prod.setIndRegra(item.getRegraCalculo().getSigla()); // 70
        prod.setVDesc(this.formatarBigDecimal(item.getValorDesconto())); //71
        prod.setVOutro(this.formatarBigDecimal(item.getValorOutros())); //72
        
        return prod;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto getImposto(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto Imposto do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto imposto = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImposto();
        
        imposto.setVItem12741(this.formatarBigDecimal(item.getValorTotalTributacao())); //72
        imposto.setICMS(this.getIcms(item));
        
        // An item takes either the PISST and COFINSST pair or the plain PIS and COFINS pair, never
        // both. That choice comes only from the PIS/COFINS CST.
        if(item.getCstPisCofins().isPisCofinsSt()){
            imposto.setPISST(this.getPisst(item));
            imposto.setCOFINSST(this.getCofinsst(item));
        } else{
            imposto.setPIS(this.getPis(item));
            imposto.setCOFINS(this.getCofins(item));
        }
        
        return imposto;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS getIcms(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto ICMS do JAXB...");
        String cstIcms = item.getCstIcms().getCodigo();
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS icms = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMS();
        
        // The CST sets here are checked with independent ifs, not else-if. A code outside all four
        // sets leaves ICMS empty, and a code found in more than one set fills more than one group.
        if(cstIcms.equals("00") || cstIcms.equals("20") || cstIcms.equals("90")){ //78 - 82
            icms.setICMS00(this.getIcms00(item));
        }
        
        if(cstIcms.equals("40") || cstIcms.equals("41") || cstIcms.equals("60")){ //78 - 82
            icms.setICMS40(this.getIcms40(item));
        }
        
        // The Simples Nacional groups are chosen by the CST object's own flags and not by
        // comparing code strings, so the CSOSN sent is whatever getCodigo() returns.
        if(item.getCstIcms().isIcmsSimplesNacionalNormal()){ // 84 - 94
            icms.setICMSSN102(this.getIcmssn102(item));
        }
        
        if(item.getCstIcms().isIcmsSimplesNacionalOutros()){ // 84 - 94
            icms.setICMSSN900(this.getIcmssn900(item));
        }
        
        return icms;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS00 getIcms00(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto ICMS00 do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS00 icms00 = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMS00();
        
        icms00.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());//79 - Nacional ou estrangeiro
        icms00.setCST(item.getCstIcms().getCodigo()); //80 - Tributada
        icms00.setPICMS(this.formatarBigDecimal(item.getAliquotaIcms())); //82 - Informe a Aliquota do ICMS
        
        return icms00;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS40 getIcms40(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto ICMS40 do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS40 icms40 = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMS40();
        
        icms40.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());//79 - Nacional ou estrangeiro
        icms40.setCST(item.getCstIcms().getCodigo()); //80 - Tributada
        
        return icms40;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN102 getIcmssn102(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto ICMSSN102 do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN102 icmssn102 = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMSSN102();
        
        icmssn102.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());//79 - Nacional ou estrangeiro
        icmssn102.setCSOSN(item.getCstIcms().getCodigo());
        
        return icmssn102;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN900 getIcmssn900(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto ICMSSN900 do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN900 icmssn900 = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMSSN900();
        
        icmssn900.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());//79 - Nacional ou estrangeiro
        icmssn900.setCSOSN(item.getCstIcms().getCodigo());
        
        icmssn900.setPICMS(this.formatarBigDecimal(item.getAliquotaIcms())); //82 - Informe a Aliquota do ICMS
        
        return icmssn900;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS getPis(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto PIS do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS pis = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPIS();
        
        /**
         * Códigos:
         * 01 Operação Tributável com Alíquota Básica
         * 02 Operação Tributável com Alíquota Diferenciada
         * 03  Operação Tributável com Alíquota por Unidade de Medida de Produto
         * 04 Operação Tributável Monofásica – Revenda a Alíquota Zero
         * 05 Operação Tributável por Substituição Tributária
         * 06 Operação Tributável a Alíquota Zero
         * 07 Operação Isenta da Contribuição
         * 08 Operação sem Incidência da Contribuição
         * 09 Operação com Suspensão da Contribuição
         * 49 Outras Operações de Saída
         * 50  Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno
         * 51  Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não Tributada no Mercado Interno
         * 52 Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação
         * 53  Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não – Tributadas no Mercado Interno
         * 54  Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportaçao
         * 55  Operação com Direito a Crédito – Vinculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
         * 56 Operação com Direito a Crédito - Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno, e de Exportação
         * 60 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita Tributada no Mercado Interno
         * 61 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno
         * 62 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação
         * 63 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno
         * 64 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas no Mercado Interno e de Exportação
         * 65 Crédito Presumido – Operação de Aquisição VInculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
         * 66 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno e de Exportação
         * 67 Crédito Presumido – Outras Operações
         * 70 Operação de Aquisição sem Direito a Crédito
         * 71 Operação de Aquisição com Isenção
         * 72 Operação de Aquisição com Suspensão
         * 73 Operação de Aquisição a Alíquota Zero
         * 74 Operação de Aquisição sem Incidência da Contribuição
         * 75 Operação de Aquisição por Substituição Tributária6
         * 98 Outras Operações de Entrada
         * 99 Outras Operações
         */
        CST cst = item.getCstPisCofins();
        // The CST flags are checked in this order, and the first match wins. A CST that matches
        // none of them leaves PIS with no subgroup.
        if(cst.isPisCofinsTributadoAliquota()){ /* 01  Operação Tributável com Alíquota Básica */
            pis.setPISAliq(this.getPisAliq(item));
        }else if(cst.isPisCofinsTributadoQuantidade()){ /* 03  Operação Tributável com Alíquota por Unidade de Medida de Produto */
            pis.setPISQtde(this.getPisQtde(item));
        }else if(cst.isPisCofinsNaoTributado()){ /* /* 04 Operação Tributável Monofásica – Revenda a Alíquota Zero
                                                                 05  Operação Tributável por Substituição Tributária
                                                                 06 Operação Tributável a Alíquota Zero
                                                                 07 Operação Isenta da Contribuição
                                                                 08 Operação sem Incidência da Contribuição*/
            pis.setPISNT(this.getPisnt(item));
        }else if(cst.isPisCofinsSimplesNacional()){ /* 49 - Outras Operações de Saída */
            pis.setPISSN(this.getPissn(item));
        }else if(cst.isPisCofinsOutrasOperacoes()){ /* 09 Operação com Suspensão da Contribuição
                                                                50  Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno
                                                                51  Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não Tributada no Mercado Interno
                                                                52 Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação
                                                                53  Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não – Tributadas no Mercado Interno
                                                                54  Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportaçao
                                                                55  Operação com Direito a Crédito – Vinculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
                                                                56 Operação com Direito a Crédito - Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno, e de Exportação
                                                                60 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita Tributada no Mercado Interno
                                                                61 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno
                                                                62 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação
                                                                63 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno
                                                                64 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas no Mercado Interno e de Exportação
                                                                65 Crédito Presumido – Operação de Aquisição VInculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
                                                                66 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno e de Exportação
                                                                67 Crédito Presumido – Outras Operações
                                                                70 Operação de Aquisição sem Direito a Crédito
                                                                71 Operação de Aquisição com Isenção
                                                                72 Operação de Aquisição com Suspensão
                                                                73 Operação de Aquisição a Alíquota Zero
                                                                74 Operação de Aquisição sem Incidência da Contribuição
                                                                75 Operação de Aquisição por Substituição Tributária6
                                                                98 Outras Operações de Entrada
                                                                99 Outras Operações */
            pis.setPISOutr(this.getPisOutr(item));
        }
        
        return pis;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISAliq getPisAliq(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto PISAliq do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISAliq pisAliq = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISAliq();
        
        pisAliq.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE PIS */
        pisAliq.setVBC(this.formatarBigDecimal(item.getValorTotal())); /* 86 - BASE DE CALCULO */
        // The PIS rate uses four decimal places, while the base uses formatarBigDecimal.
        pisAliq.setPPIS(this.formatarBigDecimalQuatroCasas(item.getAliquotaPis())); /* 87 - ALIQUOTA EM PORCENTAGEM*/
        
        return pisAliq;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISQtde getPisQtde(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto PISQtde do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISQtde pisQtde = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISQtde();
        
        pisQtde.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE PIS */
        pisQtde.setQBCProd(this.formatarBigDecimalQuatroCasas(item.getQuantidade())); /* 88 - QUANTIDADE TOTAL DO ITEM */
        // In the per-quantity group the PIS value per unit is formatted with four places, as
        // COFINSQtde does for the same field.
        pisQtde.setVAliqProd(this.formatarBigDecimalQuatroCasas(item.getAliquotaPis())); /* 89 - ALIQUOTA EM PORCENTAGEM*/
        
        return pisQtde;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISNT getPisnt(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto PISNT do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISNT pisnt = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISNT();
        
        pisnt.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE PIS */
        
        return pisnt;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISSN getPissn(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto PISSN do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISSN pissn = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISSN();
        
        pissn.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE PIS */
        
        return pissn;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISOutr getPisOutr(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto PISOutr do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISOutr pisOutr = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISOutr();
        
        pisOutr.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE PIS */
        pisOutr.setVPIS(this.formatarBigDecimal(item.getValorPis())); // 91 - VALOR DO PIS
        pisOutr.setVBC(this.formatarBigDecimal(item.getValorTotal())); // 92 - BASE DE CALCULO
        pisOutr.setPPIS(this.formatarBigDecimalQuatroCasas(item.getAliquotaPis())); // 93 - ALIQUOTA EM PORCENTAGEM
        
        return pisOutr;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PISST getPisst(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto PISST do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PISST pisst = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISST();
        
        pisst.setVPIS(this.formatarBigDecimal(item.getValorPis())); // 94 - VALOR DO PIS
        pisst.setVBC(this.formatarBigDecimal(item.getValorTotal())); // 95 - BASE DE CALCULO
        pisst.setPPIS(this.formatarBigDecimalQuatroCasas(item.getAliquotaPis())); // 96 - ALIQUOTA EM PORCENTAGEM
        
        return pisst;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS getCofins(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto COFINS do JAXB...");
        CST cst = item.getCstPisCofins();
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS cofins = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINS();
        
        /**
         * Códigos:
         * 01 Operação Tributável com Alíquota Básica
         * 02 Operação Tributável com Alíquota Diferenciada
         * 03  Operação Tributável com Alíquota por Unidade de Medida de Produto
         * 04 Operação Tributável Monofásica – Revenda a Alíquota Zero
         * 05 Operação Tributável por Substituição Tributária
         * 06 Operação Tributável a Alíquota Zero
         * 07 Operação Isenta da Contribuição
         * 08 Operação sem Incidência da Contribuição
         * 09 Operação com Suspensão da Contribuição
         * 49 Outras Operações de Saída
         * 50  Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno
         * 51  Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não Tributada no Mercado Interno
         * 52 Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação
         * 53  Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não – Tributadas no Mercado Interno
         * 54  Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportaçao
         * 55  Operação com Direito a Crédito – Vinculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
         * 56 Operação com Direito a Crédito - Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno, e de Exportação
         * 60 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita Tributada no Mercado Interno
         * 61 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno
         * 62 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação
         * 63 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno
         * 64 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas no Mercado Interno e de Exportação
         * 65 Crédito Presumido – Operação de Aquisição VInculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
         * 66 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno e de Exportação
         * 67 Crédito Presumido – Outras Operações
         * 70 Operação de Aquisição sem Direito a Crédito
         * 71 Operação de Aquisição com Isenção
         * 72 Operação de Aquisição com Suspensão
         * 73 Operação de Aquisição a Alíquota Zero
         * 74 Operação de Aquisição sem Incidência da Contribuição
         * 75 Operação de Aquisição por Substituição Tributária6
         * 98 Outras Operações de Entrada
         * 99 Outras Operações
         */
        if(cst.isPisCofinsTributadoAliquota()){ /* 01  Operação Tributável com Alíquota Básica */
            cofins.setCOFINSAliq(this.getCofinsAliq(item));
        }else if(cst.isPisCofinsTributadoQuantidade()){ /* 03  Operação Tributável com Alíquota por Unidade de Medida de Produto */
            cofins.setCOFINSQtde(this.getCofinsQtde(item));
        }else if(cst.isPisCofinsNaoTributado()){ /* /* 04 Operação Tributável Monofásica – Revenda a Alíquota Zero
                                                                 05  Operação Tributável por Substituição Tributária
                                                                 06 Operação Tributável a Alíquota Zero
                                                                 07 Operação Isenta da Contribuição
                                                                 08 Operação sem Incidência da Contribuição*/
            cofins.setCOFINSNT(this.getCofinsnt(item));
        }else if(cst.isPisCofinsSimplesNacional()){ /* 49 - Outras Operações de Saída */
            cofins.setCOFINSSN(this.getCofinssn(item));
        }else if(cst.isPisCofinsOutrasOperacoes()){ /* 09 Operação com Suspensão da Contribuição
                                                                50  Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno
                                                                51  Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não Tributada no Mercado Interno
                                                                52 Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação
                                                                53  Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não – Tributadas no Mercado Interno
                                                                54  Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportaçao
                                                                55  Operação com Direito a Crédito – Vinculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
                                                                56 Operação com Direito a Crédito - Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno, e de Exportação
                                                                60 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita Tributada no Mercado Interno
                                                                61 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno
                                                                62 Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação
                                                                63 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno
                                                                64 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas no Mercado Interno e de Exportação
                                                                65 Crédito Presumido – Operação de Aquisição VInculada a Receitas Não-Tributadas no Mercado Interno e de Exportação
                                                                66 Crédito Presumido – Operação de Aquisição Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno e de Exportação
                                                                67 Crédito Presumido – Outras Operações
                                                                70 Operação de Aquisição sem Direito a Crédito
                                                                71 Operação de Aquisição com Isenção
                                                                72 Operação de Aquisição com Suspensão
                                                                73 Operação de Aquisição a Alíquota Zero
                                                                74 Operação de Aquisição sem Incidência da Contribuição
                                                                75 Operação de Aquisição por Substituição Tributária6
                                                                98 Outras Operações de Entrada
                                                                99 Outras Operações */
            cofins.setCOFINSOutr(this.getCofinsOutr(item));
        }

        return cofins;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSAliq getCofinsAliq(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto COFINSAliq do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSAliq cofinsAliq = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSAliq();
        
        cofinsAliq.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE COFINS */
        cofinsAliq.setVBC(this.formatarBigDecimal(item.getValorTotal())); /* 86 - BASE DE CALCULO */
        cofinsAliq.setPCOFINS(this.formatarBigDecimalQuatroCasas(item.getAliquotaCofins())); /* 87 - ALIQUOTA EM PORCENTAGEM*/
        
        return cofinsAliq;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSQtde getCofinsQtde(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto COFINSQtde do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSQtde cofinsQtde = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSQtde();
        
        cofinsQtde.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE COFINS */
        cofinsQtde.setQBCProd(this.formatarBigDecimalQuatroCasas(item.getQuantidade())); /* 88 - QUANTIDADE TOTAL DO ITEM */
        cofinsQtde.setVAliqProd(this.formatarBigDecimalQuatroCasas(item.getAliquotaCofins())); /* 89 - ALIQUOTA EM PORCENTAGEM*/
        
        return cofinsQtde;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSNT getCofinsnt(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto COFINSNT do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSNT cofinsnt = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSNT();
        
        cofinsnt.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE COFINS */
        
        return cofinsnt;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSSN getCofinssn(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto COFINSSN do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSSN cofinssn = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSSN();
        
        cofinssn.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE COFINS */
        
        return cofinssn;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSOutr getCofinsOutr(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto COFINSOutr do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSOutr cofinsOutr = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSOutr();
        
        cofinsOutr.setCST(item.getCstPisCofins().getCodigo());  /* 85 - CST DE COFINS */
        cofinsOutr.setVBC(this.formatarBigDecimal(item.getValorTotal())); /* 86 - BASE DE CALCULO */
        cofinsOutr.setPCOFINS(this.formatarBigDecimalQuatroCasas(item.getAliquotaCofins())); /* 87 - ALIQUOTA EM PORCENTAGEM*/
        
        return cofinsOutr;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINSST getCofinsst(ItemCupomFiscal item){
        log.info("Iniciando a conversão do objeto COFINSST do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINSST cofinsst = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSST();
        
        // Unlike PISST, no value amount is set here, only the base and the rate.
        cofinsst.setVBC(this.formatarBigDecimal(item.getValorTotal())); /* 86 - BASE CALCULO */
        cofinsst.setPCOFINS(this.formatarBigDecimalQuatroCasas(item.getAliquotaCofins())); /* 97 - ALIQUOTA EM PORCENTAGEM*/
        
        return cofinsst;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Total getTotal(CupomFiscal cupomFiscal){
        log.info("Iniciando a conversão do objeto Total do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Total total = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeTotal(); 
        
        // The subtotal discount and surcharge group is added only when the coupon marks it.
        // Otherwise the element is left out entirely.
        if(cupomFiscal.isDescontoAcrescimoSubtotal()){
            total.setDescAcrEntr(this.getDescActEntr(cupomFiscal));
        }
        
        total.setVCFeLei12741(this.formatarBigDecimal(cupomFiscal.getValorTotalTributacao())); //271
        
        return total;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Total.DescAcrEntr getDescActEntr(CupomFiscal cupomFiscal){
        log.info("Iniciando a conversão do objeto DescAcrEntr do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Total.DescAcrEntr descAcrEnt = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeTotalDescAcrEntr(); 
        
        descAcrEnt.setVDescSubtot(this.formatarBigDecimal(cupomFiscal.getValorDescontoSubtotal())); //272
        descAcrEnt.setVAcresSubtot(this.formatarBigDecimal(cupomFiscal.getValorAcrescimoSubtotal())); //273
        
        return descAcrEnt;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Pgto getPgto(CupomFiscal cupomFiscal){
        log.info("Iniciando a conversão do objeto Pgto do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Pgto pgto = this.objectFactory.createEnvCFeLoteCFeCFeInfCFePgto();
        
        // One MP is added per payment form in the coupon's iteration order. A coupon without
        // payment forms gives an empty Pgto.
        for(FormaPagamentoCupomFiscal formaPagamento : cupomFiscal.getFormasPagamentos()){
            pgto.getMP().add(this.getMp(formaPagamento));
        }
        
        return pgto;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.Pgto.MP getMp(FormaPagamentoCupomFiscal formaPagamento){
        log.info("Iniciando a conversão do objeto MP do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.Pgto.MP mp = this.objectFactory.createEnvCFeLoteCFeCFeInfCFePgtoMP();
        
        mp.setCMP(formaPagamento.getForma().getCodigo().toString());
        mp.setVMP(this.formatarBigDecimal(formaPagamento.getValorPago()));
        
        // The card acquirer code is sent only when present. Cash and other payment forms leave
        // cAdmC out.
        if(formaPagamento.getCodigoCredenciadoraCartao() != null){
            mp.setCAdmC(formaPagamento.getCodigoCredenciadoraCartao().toString());
        }
        
        return mp;
    }
    
    private EnvCFe.LoteCFe.CFe.InfCFe.InfAdic getInfAdic(CupomFiscal cupomFiscal){
        log.info("Iniciando a conversão do objeto InfAdic do JAXB...");
        EnvCFe.LoteCFe.CFe.InfCFe.InfAdic infAdic = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeInfAdic();
        
        String dadosAdicionais = cupomFiscal.getInformacoesComplementares();
        
        //retirar os caracteres de quebra de linha
        if(StringUtils.isNotBlank(dadosAdicionais)){
            dadosAdicionais = dadosAdicionais.replace("\n", " ");
            dadosAdicionais = dadosAdicionais.replace("\t", " ");
        }
        
        // Blank text is sent as null so that the element is left out rather than sent empty.
        infAdic.setInfCpl(StringUtils.isBlank(dadosAdicionais) ? null : this.normalizarString(dadosAdicionais.trim()));
        
        return infAdic;
    }

    // le do XML retornado pelo SAT apenas os valores necessarios ao cupom fiscal
    public void minerarDadosXml(CupomFiscal cupomFiscal) throws JAXBException, ParserConfigurationException, SAXException, IOException {
        log.debug("Convertendo o documento XML do retorno do SAT");
        Unmarshaller unmarshaller = JAXBContext.newInstance(EnvCFe.LoteCFe.CFe.class).createUnmarshaller();
        // The XML stored on the coupon is parsed into a DOM first and then unmarshalled with the
        // CFe type stated explicitly. That lets a document whose root element is not bound to CFe
        // still map onto it.
        EnvCFe.LoteCFe.CFe cfe = unmarshaller.unmarshal(XMLHelper.stringToDocument(cupomFiscal.getConteudoXml()), EnvCFe.LoteCFe.CFe.class).getValue();

        // Ide, Det and totals are read in that order, and each one writes onto the same
        // CupomFiscal. Any later step that reads coupon fields sees the values set by the steps
        // before it.
        this.getIde(cfe, cupomFiscal);
        this.getDet(cfe, cupomFiscal);
        this.getTotalIcms(cfe, cupomFiscal);
    }
    
    private void getIde(EnvCFe.LoteCFe.CFe cfe, CupomFiscal cupomFiscal) {
        log.debug("Buscando os dados da tag <Ide>");
        EnvCFe.LoteCFe.CFe.InfCFe.Ide ide = cfe.getInfCFe().getIde();
        
        cupomFiscal.setModelo(ide.getMod());
        cupomFiscal.setNumeroSerieSAT(ide.getNserieSAT());
        // nCFe arrives as text. Long.valueOf throws NumberFormatException if it is null or not a
        // whole number, for example "000123" becomes 123.
        cupomFiscal.setNumero(Long.valueOf(ide.getNCFe()));
    }

    /**
     * Each returned Det is matched to the coupon item with the same item number, so items that
     * repeat a product keep their own values.
     */
    private void getDet(EnvCFe.LoteCFe.CFe cfe, CupomFiscal cupomFiscal) {
        log.debug("Buscando os dados da tag <Det>");
        for (EnvCFe.LoteCFe.CFe.InfCFe.Det det : cfe.getInfCFe().getDet()) {
            EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod prod = det.getProd();
            
            for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()) {
                // When no coupon item has this number, the returned Det is silently ignored. A null
                // item number on the returned Det makes equals throw.
                if (det.getNItem().equals(String.valueOf(item.getPosicaoItem()))) {
                    item.setValorTotal(new BigDecimal(prod.getVProd()));
                    item.setValorTotalLiquido(new BigDecimal(prod.getVItem()));
                    // Discount and surcharge apportionments are optional in the return, so when
                    // they are absent the item gets zero rather than null.
                    item.setValorRateioDesconto(prod.getVRatDesc() != null ? new BigDecimal(prod.getVRatDesc()) : BigDecimal.ZERO);
                    item.setValorRateioAcrescimo(prod.getVRatAcr() != null ? new BigDecimal(prod.getVRatAcr()) : BigDecimal.ZERO);
                    
                    item.setValorIcms(getValorIcms(det.getImposto().getICMS()));
                    item.setValorPis(getValorPis(det.getImposto()));
                    item.setValorCofins(getValorCofins(det.getImposto()));
                }
            }
        }
    }
    
    /**
     * Only ICMS00 and ICMSSN900 carry vICMS. The ICMS40 and ICMSSN102 groups, and an empty ICMS,
     * give zero.
     */
    private BigDecimal getValorIcms(EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS icms) {
        log.debug("Buscando os dados da tag <ICMS>");
        if(icms.getICMS00() != null) {
            return new BigDecimal(icms.getICMS00().getVICMS());
        } if (icms.getICMSSN900() != null){
            return new BigDecimal(icms.getICMSSN900().getVICMS());
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * The checks run in the order Aliq, Qtde, Outr, then PISST, and the first one present wins.
     * When the PIS element is missing, only PISST is checked.
     */
    private BigDecimal getValorPis(EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto imposto) {
        log.debug("Buscando os dados da tag <PIS>");
        if(imposto.getPIS() != null && imposto.getPIS().getPISAliq() != null) {
            return new BigDecimal(imposto.getPIS().getPISAliq().getVPIS());
        } if (imposto.getPIS() != null && imposto.getPIS().getPISQtde() != null) {
            return new BigDecimal(imposto.getPIS().getPISQtde().getVPIS());
        } if (imposto.getPIS() != null && imposto.getPIS().getPISOutr() != null) {
            return new BigDecimal(imposto.getPIS().getPISOutr().getVPIS());
        } if (imposto.getPISST() != null) {
            return new BigDecimal(imposto.getPISST().getVPIS());
        } else {
            return BigDecimal.ZERO;
        }
    }
    
    /**
     * This follows the same order as getValorPis. When the COFINS element is missing, only
     * COFINSST is checked.
     */
    private BigDecimal getValorCofins(EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto imposto) {
        log.debug("Buscando os dados da tag <COFINS>");
        if(imposto.getCOFINS() != null && imposto.getCOFINS().getCOFINSAliq() != null) {
            return new BigDecimal(imposto.getCOFINS().getCOFINSAliq().getVCOFINS());
        } if (imposto.getCOFINS() != null && imposto.getCOFINS().getCOFINSQtde() != null) {
            return new BigDecimal(imposto.getCOFINS().getCOFINSQtde().getVCOFINS());
        } if (imposto.getCOFINS() != null && imposto.getCOFINS().getCOFINSOutr() != null) {
            return new BigDecimal(imposto.getCOFINS().getCOFINSOutr().getVCOFINS());
        } if (imposto.getCOFINSST() != null) {
            return new BigDecimal(imposto.getCOFINSST().getVCOFINS());
        } else {
            return BigDecimal.ZERO;
        }
    }
    
    /**
     * Every total is built with new BigDecimal from text. A missing value, including vTroco when
     * there was no change, throws before the later setters run.
     */
    private void getTotalIcms(EnvCFe.LoteCFe.CFe cfe, CupomFiscal cupomFiscal){
        log.debug("Buscando os dados da tag <ICMSTot>");
        EnvCFe.LoteCFe.CFe.InfCFe.Total.ICMSTot totalIcms = cfe.getInfCFe().getTotal().getICMSTot();
        
        cupomFiscal.setValorIcms(new BigDecimal(totalIcms.getVICMS()));
        cupomFiscal.setValorTotalProdutos(new BigDecimal(totalIcms.getVProd()));
        cupomFiscal.setValorDesconto(new BigDecimal(totalIcms.getVDesc()));
        cupomFiscal.setValorPis(new BigDecimal(totalIcms.getVPIS()));
        cupomFiscal.setValorCofins(new BigDecimal(totalIcms.getVCOFINS()));
        cupomFiscal.setValorPisSt(new BigDecimal(totalIcms.getVPISST()));
        cupomFiscal.setValorCofinsSt(new BigDecimal(totalIcms.getVCOFINSST()));
        cupomFiscal.setValorOutrasDespesas(new BigDecimal(totalIcms.getVOutro()));
        cupomFiscal.setValorTotalCupom(new BigDecimal(cfe.getInfCFe().getTotal().getVCFe()));
        cupomFiscal.setValorTroco(new BigDecimal(cfe.getInfCFe().getPgto().getVTroco()));
    }
    
    private ConfigInterfaceRede getConfigInterfaceRede(ConfiguracaoRedeSat config){
        ConfigInterfaceRede configRede = this.objectFactory.createConfigInterfaceRede();
        
        configRede.setTipoInter(config.getTipoRede().name()); //2
        configRede.setTipoLan(config.getInterfaceRede().name()); //3
        
        // The address, mask, gateway and DNS values are sent only for a fixed IP. For any other
        // LAN type they are left out.
        if(config.getInterfaceRede().equals(InterfaceRedeSatEnum.IPFIX)){
            configRede.setLanIP(config.getIp()); //4
            configRede.setLanMask(config.getMascaraRede()); //5
            configRede.setLanGW(config.getGateway()); //6
            configRede.setLanDNS1(config.getDnsPrimario()); //7
            configRede.setLanDNS2(config.getDnsSecundario()); //8
        }
        
        // The proxy code is always sent. The host, port and credentials follow only when a proxy
        // type other than NENHUM is chosen.
        configRede.setProxy(config.getProxySat().getCodigo()); //9
        
        if(!config.getProxySat().equals(ProxySatEnum.NENHUM)) {
            configRede.setProxy_ip(config.getIpProxy()); //10
            configRede.setProxy_porta(config.getPortaProxy()); //11
            configRede.setProxy_user(config.getUsuarioProxy()); //12
            configRede.setProxy_senha(config.getSenhaProxy()); //13
        }
        
        return configRede;
    }
    
    public String getConfiguracaoRede(ConfiguracaoRedeSat config) throws SAXException, IOException, 
                ParserConfigurationException, JAXBException, TransformerException{
        ConfigInterfaceRede configRede = this.getConfigInterfaceRede(config);
        
        //converter objecto JAXB para String
        String xmlConfig = XMLHelper.getXMLtoString(configRede);
        
        // o XML pode conter a senha do proxy, por isso nao e registrado no log
        log.info("XML de Configuração de Interface de Rede gerado");
        return xmlConfig;
    }
}
