/*
 * Builds the XML that a SAT device receives for version 007 sales, cancellations and network
 * setup, and reads the SAT's returned sale XML back into the domain objects. getCfeEnvioVenda runs
 * getCFe and then getInfCFe. getInfCFe fills ide, emit, dest, one det per item (product plus
 * taxes), total, pgto and infAdic from a CupomFiscal, and XMLHelper marshals the tree to a string.
 * minerarDadosXml goes the other way: it unmarshals cupomFiscal.getConteudoXml() and copies the
 * SAT's numbering, per-item values and totals onto that CupomFiscal and its items. Every JAXB node
 * comes from the one ObjectFactory made in the constructor; the test-environment flag and
 * parameters are superclass fields.
 */
package br.com.velvonor.ecf.aplicacao.cfe;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.XMLHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.VersaoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.ConfigInterfaceRede;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Dest;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSAliq;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSNT;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSOutr;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSQtde;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSSN;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINSST;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS00;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS40;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN102;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN900;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISAliq;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISNT;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISOutr;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISQtde;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISSN;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PISST;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Emit;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Ide;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.InfAdic;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Pgto;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Pgto.MP;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Total;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Total.DescAcrEntr;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.EnvCFe.LoteCFe.CFe.InfCFe.Total.ICMSTot;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.InfCFeCanc;
import br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v007.ObjectFactory;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.ConfiguracaoRedeSat;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.InterfaceRedeSatEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.enuns.ProxySatEnum;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class ConstrutorCfeV007 extends ConstrutorCfeAbstract {

	/**
	 * Single factory for every JAXB node this builder creates; it is set once in the constructor
	 * and shared by all builder methods.
	 */
	private ObjectFactory objectFactory;
	private Logger log = Logger.getLogger(ConstrutorCfeV007.class);

	public ConstrutorCfeV007() {
		this.objectFactory = new ObjectFactory();
	}

	/**
	 * Converts the sale with getCFe and marshals it through XMLHelper; the full resulting XML is
	 * also written to the info log before being returned.
	 */
	@Override
	public String getCfeEnvioVenda(CupomFiscal cupomFiscal)
			throws SAXException, IOException, ParserConfigurationException, JAXBException, TransformerException {

		log.info("Obtendo os dados da venda, conforme o cupom fiscal informado");
		CFe cfe = this.getCFe(cupomFiscal);
		String xmlCfe = XMLHelper.getXMLtoString(cfe);
		log.info("XML de Envio: " + xmlCfe);
		return xmlCfe;
	}

	/**
	 * Only the InfCFeCanc from getCFeCanc is marshalled; the CFeCanc root is then added around
	 * that text by string concatenation, so the returned string always starts with <CFeCanc>.
	 */
	@Override
	public String getCfeEnvioCancelamento(CupomFiscal cupomFiscal)
			throws SAXException, IOException, ParserConfigurationException, JAXBException, TransformerException {

		InfCFeCanc infCanc = this.getCFeCanc(cupomFiscal);
		String xmlCanc = XMLHelper.getXMLtoString(infCanc);

		xmlCanc = "<CFeCanc>" + xmlCanc + "</CFeCanc>";

		log.info("XML de Cancelamento: " + xmlCanc);
		return xmlCanc;
	}

	/**
	 * Cancellation body holding only chCanc and ide; unlike getCFeCanc it leaves emit, dest and
	 * total null, so those elements are left out when it is marshalled.
	 */
	public InfCFeCanc getCFeCancAcbr(CupomFiscal cupomFiscal) {

		InfCFeCanc infCfeCanc = this.objectFactory.createInfCFeCanc();

		infCfeCanc.setChCanc("CFe" + cupomFiscal.getChaveAcesso());
		infCfeCanc.setIde(this.getIde(cupomFiscal));

		return infCfeCanc;
	}
	
	/**
	 * Same as getCFeCancAcbr, but it also attaches freshly created, unpopulated Emit, Dest and
	 * Total objects, so the marshalled cancellation carries those three elements with nothing
	 * filled in.
	 */
	public InfCFeCanc getCFeCanc(CupomFiscal cupomFiscal) {

		InfCFeCanc infCfeCanc = this.objectFactory.createInfCFeCanc();

		// chCanc is the cupom's access key with the literal prefix "CFe"; a key K becomes "CFeK".
		infCfeCanc.setChCanc("CFe" + cupomFiscal.getChaveAcesso());
		// getIde is shared with the sale path, so a cancellation carries the same software-house
		// CNPJ, register number and signature as a sale of this cupom.
		infCfeCanc.setIde(this.getIde(cupomFiscal));
		infCfeCanc.setEmit(objectFactory.createEnvCFeLoteCFeCFeInfCFeEmit());
		infCfeCanc.setDest(objectFactory.createEnvCFeLoteCFeCFeInfCFeDest());
		infCfeCanc.setTotal(objectFactory.createEnvCFeLoteCFeCFeInfCFeTotal());

		return infCfeCanc;
	}

	/**
	 * Wraps the InfCFe built from the cupom in a CFe; getCfeEnvioVenda marshals what this returns.
	 */
	public CFe getCFe(CupomFiscal cupomFiscal) {
		this.log.info("Iniciando a converção do objeto CFe do JAXB...");
		CFe cfe = this.objectFactory.createEnvCFeLoteCFeCFe();

		cfe.setInfCFe(this.getInfCFe(cupomFiscal));

		return cfe;
	}

	/* *************** GERAÇÃO DO OBJETO INFCFE **************** */

	private InfCFe getInfCFe(CupomFiscal cupomFiscal) {
		// Each child comes from one builder below; det entries follow the order of
		// getItensCupomFiscal, and an empty item list yields no det at all.
		this.log.info("Iniciando a converção do objeto InfCFe do JAXB...");

		InfCFe infCfe = objectFactory.createEnvCFeLoteCFeCFeInfCFe();
		// The data version is taken from VersaoSATEnum.VERSAO_007, which ties this builder to that
		// layout.
		infCfe.setVersaoDadosEnt(VersaoSATEnum.VERSAO_007.getVersao());
		infCfe.setIde(this.getIde(cupomFiscal));
		infCfe.setEmit(this.getEmit());
		infCfe.setDest(this.getDest(cupomFiscal));

		for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()) {
			infCfe.getDet().add(this.getDet(item));
		}
		infCfe.setTotal(this.getTotal(cupomFiscal));
		infCfe.setPgto(this.getPgto(cupomFiscal));
		infCfe.setInfAdic(this.getInfAdic(cupomFiscal));

		return infCfe;
	}

	private Ide getIde(CupomFiscal cupomFiscal) {
		this.log.info("Iniciando a converção do objeto Ide do JAXB...");

		Ide ide = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeIde();

		// The ide CNPJ comes from the superclass's getCnpjSoftwareHouse, not from the cupom or the
		// logged company.
		ide.setCNPJ(this.getCnpjSoftwareHouse());
		// The register number is required: a null getNumeroCaixa() throws NullPointerException at
		// toString. The value is then passed to FormatterHelper.preencherZeroEsquerda with width
		// 3.
		ide.setNumeroCaixa(FormatterHelper.preencherZeroEsquerda(cupomFiscal.getNumeroCaixa().toString(), 3));
		ide.setSignAC(cupomFiscal.getAssinatura());

		return ide;
	}

	private Emit getEmit() {
		this.log.info("Iniciando a converção do objeto Emit do JAXB...");
		// The logged company is read even in the test environment, because the municipal
		// registration below always comes from it.
		Empresa empresa = EmpresaHelper.getEmpresaLogada();
		Emit emit = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeEmit();

		// In the test environment CNPJ and IE come from the configured test taxpayer in
		// parametroCupomFiscal; otherwise they come from the logged company.
		if (this.ambienteTestes) {
			emit.setCNPJ(this.parametroCupomFiscal.getCnpjContribuinteTeste());
			emit.setIE(this.parametroCupomFiscal.getIncricaoEstadualContribuinteTeste());
		} else {
			emit.setCNPJ(empresa.getCnpj());
			emit.setIE(empresa.getInscricaoEstadual());
		}

		if (StringUtils.isNotBlank(empresa.getInscricaoMunicipal())) {
			emit.setIM(empresa.getInscricaoMunicipal());
		}

		// Both ISSQN fields are fixed constants for every sale, whatever the company.
		emit.setCRegTribISSQN("1");
		emit.setIndRatISSQN("S");

		return emit;
	}

	private Dest getDest(CupomFiscal cupomFiscal) {
		this.log.info("Iniciando a converção do objeto Dest do JAXB...");
		Dest dest = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDest();

		// The name is always passed through normalizarString, even when it is null. The document
		// is chosen by length: exactly 11 characters goes to CPF, any other length (for example
		// 14) goes to CNPJ, and null sets neither.
		dest.setXNome(normalizarString(cupomFiscal.getNomeDestinatario()));
		if (cupomFiscal.getCpfDestinatario() != null) {
			if (cupomFiscal.getCpfDestinatario().length() == 11) {
				dest.setCPF(cupomFiscal.getCpfDestinatario());
			} else {
				dest.setCNPJ(cupomFiscal.getCpfDestinatario());
			}
		}

		return dest;
	}

	private Det getDet(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto Det do JAXB...");
		Det det = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDet();

		// nItem is the item's own position; getDet(CFe, CupomFiscal) later matches the SAT's
		// returned entries to items through this same value.
		det.setNItem(String.valueOf(item.getPosicaoItem()));
		det.setProd(this.getProd(item));
		det.setImposto(this.getImposto(item));
		// infAdProd is set only when the normalized text is non-blank, so a blank note produces no
		// element.
		String infAdicional = normalizarString(item.getInfAdicional());
		if (StringUtils.isNotBlank(infAdicional)) {
			det.setInfAdProd(infAdicional);
		}

		return det;
	}

	private Prod getProd(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto Prod do JAXB...");
		Prod prod = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetProd();

		prod.setCProd(normalizarString(item.getProduto().getCodigoInterno()));
		prod.setCEAN(normalizarString(item.getProduto().getEanComercial()));
		// Commas in the description become dots before normalization, e.g. "Arroz, tipo 1" becomes
		// "Arroz. tipo 1".
		prod.setXProd(normalizarString(item.getDescricaoProduto().replace(',', '.')));
		// NCM is trimmed before it is set, so the product must have a non-null NCM.
		prod.setNCM(item.getProduto().getNcm().trim());
		prod.setCFOP(item.getCfop().getCodigo());

		prod.setUCom(normalizarString(item.getProduto().getUnidadeComercial()));
		// Quantity goes through the four-decimal formatter, while the money values (unit price,
		// discount, other) go through formatarBigDecimal.
		prod.setQCom(this.formatarBigDecimalQuatroCasas(item.getQuantidade()));
		prod.setVUnCom(this.formatarBigDecimal(item.getValorUnitario()));
		prod.setIndRegra(item.getRegraCalculo().getSigla());

		prod.setVDesc(this.formatarBigDecimal(item.getValorDesconto()));
		prod.setVOutro(this.formatarBigDecimal(item.getValorOutros()));

		return prod;
	}

	private Imposto getImposto(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto Imposto do JAXB...");
		Imposto imposto = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImposto();

		// vItem12741 carries the item's valorTotalTributacao; the cupom-level counterpart is set
		// in getTotal.
		imposto.setVItem12741(this.formatarBigDecimal(item.getValorTotalTributacao()));
		imposto.setICMS(this.getIcms(item));
		// The ST flag makes the pairs exclusive: an item carries either PISST and COFINSST or
		// plain PIS and COFINS, never both kinds.
		if (item.getCstPisCofins().isPisCofinsSt()) {
			imposto.setPISST(this.getPisst(item));
			imposto.setCOFINSST(this.getCofinsst(item));
		} else {
			imposto.setPIS(this.getPis(item));
			imposto.setCOFINS(this.getCofins(item));
		}

		return imposto;
	}

	private ICMS getIcms(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto ICMS do JAXB...");
		String cstIcms = item.getCstIcms().getCodigo();
		ICMS icms = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMS();

		// The four checks are separate ifs. CST 00, 20 or 90 gets ICMS00 with a rate; 40, 41 or 60
		// gets ICMS40 with origin and CST only; the Simples Nacional flags on the CST object pick
		// ICMSSN102 or ICMSSN900. A code that matches none leaves ICMS with no group.
		if (cstIcms.equals("00") || cstIcms.equals("20") || cstIcms.equals("90")) {
			icms.setICMS00(this.getIcms00(item));
		}

		if (cstIcms.equals("40") || cstIcms.equals("41") || cstIcms.equals("60")) {
			icms.setICMS40(this.getIcms40(item));
		}

		if (item.getCstIcms().isIcmsSimplesNacionalNormal()) {
			icms.setICMSSN102(this.getIcmssn102(item));
		}

		if (item.getCstIcms().isIcmsSimplesNacionalOutros()) {
			icms.setICMSSN900(this.getIcmssn900(item));
		}

		return icms;
	}

	private ICMS00 getIcms00(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto ICMS00 do JAXB...");
		ICMS00 icms00 = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMS00();

		icms00.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		// ICMS00 stores the item's own CST, so CST 20 or 90 is sent inside ICMS00 under its own
		// code.
		icms00.setCST(item.getCstIcms().getCodigo());
		icms00.setPICMS(this.formatarBigDecimal(item.getAliquotaIcms()));

		return icms00;
	}

	private ICMS40 getIcms40(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto ICMS40 do JAXB...");
		ICMS40 icms40 = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMS40();

		icms40.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icms40.setCST(item.getCstIcms().getCodigo());

		return icms40;
	}

	private ICMSSN102 getIcmssn102(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto ICMSSN102 do JAXB...");
		ICMSSN102 icmssn102 = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMSSN102();

		icmssn102.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		// For the Simples Nacional groups, the same getCstIcms() code is written into CSOSN
		// instead of CST.
		icmssn102.setCSOSN(item.getCstIcms().getCodigo());

		return icmssn102;
	}

	private ICMSSN900 getIcmssn900(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto ICMSSN900 do JAXB...");
		ICMSSN900 icmssn900 = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMSSN900();

		icmssn900.setOrig(item.getProduto().getOrigemMercadoria().getCodigo());
		icmssn900.setCSOSN(item.getCstIcms().getCodigo());
		icmssn900.setPICMS(this.formatarBigDecimal(item.getAliquotaIcms()));

		return icmssn900;
	}

	private PIS getPis(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto PIS do JAXB...");
		PIS pis = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPIS();

		// The first matching predicate wins, in the order rate, quantity, not taxed, Simples
		// Nacional, other. getCofins tests the same predicates on the same CST in the same order,
		// so PIS and COFINS always get the same kind of group; if none matches, PIS has no group
		// set.
		CST cst = item.getCstPisCofins();

		if (cst.isPisCofinsTributadoAliquota()) {
			pis.setPISAliq(this.getPisAliq(item));
		} else if (cst.isPisCofinsTributadoQuantidade()) {
			pis.setPISQtde(this.getPisQtde(item));
		} else if (cst.isPisCofinsNaoTributado()) {
			pis.setPISNT(this.getPisnt(item));
		} else if (cst.isPisCofinsSimplesNacional()) {
			pis.setPISSN(this.getPissn(item));
		} else if (cst.isPisCofinsOutrasOperacoes()) {
			pis.setPISOutr(this.getPisOutr(item));
		}

		return pis;
	}

	private PISAliq getPisAliq(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto PISAliq do JAXB...");
		PISAliq pisAliq = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISAliq();

		pisAliq.setCST(item.getCstPisCofins().getCodigo());
		// The base is the item's valorTotal and the rate goes through the four-decimal formatter;
		// vPIS is not sent here, and getValorPis reads it from the returned XML.
		pisAliq.setVBC(this.formatarBigDecimal(item.getValorTotal()));
		pisAliq.setPPIS(this.formatarBigDecimalQuatroCasas(item.getAliquotaPis()));

		return pisAliq;
	}

	private PISQtde getPisQtde(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto PISQtde do JAXB...");
		PISQtde pisQtde = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISQtde();

		pisQtde.setCST(item.getCstPisCofins().getCodigo());
		// Quantity-based PIS uses the item quantity as the base and aliquotaPis as the per-unit
		// value, both formatted to four decimals.
		pisQtde.setQBCProd(this.formatarBigDecimalQuatroCasas(item.getQuantidade()));
		pisQtde.setVAliqProd(this.formatarBigDecimalQuatroCasas(item.getAliquotaPis()));

		return pisQtde;
	}

	private PISNT getPisnt(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto PISNT do JAXB...");
		PISNT pisnt = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISNT();

		// The not-taxed and Simples Nacional groups carry only the CST code.
		pisnt.setCST(item.getCstPisCofins().getCodigo());

		return pisnt;
	}

	private PISSN getPissn(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto PISSN do JAXB...");
		PISSN pissn = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISSN();

		pissn.setCST(item.getCstPisCofins().getCodigo());

		return pissn;
	}

	private PISOutr getPisOutr(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto PISOutr do JAXB...");
		PISOutr pisOutr = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISOutr();

		pisOutr.setCST(item.getCstPisCofins().getCodigo());
		// Unlike PISAliq, PISOutr also sends vPIS, taken from the item's valorPis, together with
		// the base and the rate.
		pisOutr.setVPIS(this.formatarBigDecimal(item.getValorPis()));
		pisOutr.setVBC(this.formatarBigDecimal(item.getValorTotal()));
		pisOutr.setPPIS(this.formatarBigDecimalQuatroCasas(item.getAliquotaPis()));

		return pisOutr;
	}

	private PISST getPisst(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto PISST do JAXB...");
		PISST pisst = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoPISST();

		// PISST sends the item's valorPis, valorTotal as the base, and the rate; it has no CST.
		pisst.setVPIS(this.formatarBigDecimal(item.getValorPis()));
		pisst.setVBC(this.formatarBigDecimal(item.getValorTotal()));
		pisst.setPPIS(this.formatarBigDecimalQuatroCasas(item.getAliquotaPis()));

		return pisst;
	}

	private COFINS getCofins(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto COFINS do JAXB...");
		CST cst = item.getCstPisCofins();
		COFINS cofins = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINS();

		if (cst.isPisCofinsTributadoAliquota()) {
			cofins.setCOFINSAliq(this.getCofinsAliq(item));
		} else if (cst.isPisCofinsTributadoQuantidade()) {
			cofins.setCOFINSQtde(this.getCofinsQtde(item));
		} else if (cst.isPisCofinsNaoTributado()) {
			cofins.setCOFINSNT(this.getCofinsnt(item));
		} else if (cst.isPisCofinsSimplesNacional()) {
			cofins.setCOFINSSN(this.getCofinssn(item));
		} else if (cst.isPisCofinsOutrasOperacoes()) {
			cofins.setCOFINSOutr(this.getCofinsOutr(item));
		}

		return cofins;
	}

	private COFINSAliq getCofinsAliq(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto COFINSAliq do JAXB...");
		COFINSAliq cofinsAliq = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSAliq();

		cofinsAliq.setCST(item.getCstPisCofins().getCodigo());
		// Mirrors PISAliq, using aliquotaCofins as the rate.
		cofinsAliq.setVBC(this.formatarBigDecimal(item.getValorTotal()));
		cofinsAliq.setPCOFINS(this.formatarBigDecimalQuatroCasas(item.getAliquotaCofins()));

		return cofinsAliq;
	}

	private COFINSQtde getCofinsQtde(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto COFINSQtde do JAXB...");
		COFINSQtde cofinsQtde = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSQtde();

		cofinsQtde.setCST(item.getCstPisCofins().getCodigo());
		cofinsQtde.setQBCProd(this.formatarBigDecimalQuatroCasas(item.getQuantidade()));
		// Like PISQtde, the COFINS per-unit rate uses the four-decimal formatter.
		cofinsQtde.setVAliqProd(this.formatarBigDecimalQuatroCasas(item.getAliquotaCofins()));

		return cofinsQtde;
	}

	private COFINSNT getCofinsnt(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto COFINSNT do JAXB...");
		COFINSNT cofinsnt = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSNT();

		cofinsnt.setCST(item.getCstPisCofins().getCodigo());

		return cofinsnt;
	}

	private COFINSSN getCofinssn(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto COFINSSN do JAXB...");
		COFINSSN cofinssn = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSSN();

		cofinssn.setCST(item.getCstPisCofins().getCodigo());

		return cofinssn;
	}

	private COFINSOutr getCofinsOutr(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto COFINSOutr do JAXB...");
		COFINSOutr cofinsOutr = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSOutr();

		cofinsOutr.setCST(item.getCstPisCofins().getCodigo());
		// COFINSOutr sends the CST, base and rate, with no COFINS amount.
		cofinsOutr.setVBC(this.formatarBigDecimal(item.getValorTotal()));
		cofinsOutr.setPCOFINS(this.formatarBigDecimalQuatroCasas(item.getAliquotaCofins()));

		return cofinsOutr;
	}

	private COFINSST getCofinsst(ItemCupomFiscal item) {
		this.log.info("Iniciando a converção do objeto COFINSST do JAXB...");
		COFINSST cofinsst = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSST();

		// COFINSST sends valorTotal as the base and the rate; it has no CST.
		cofinsst.setVBC(this.formatarBigDecimal(item.getValorTotal()));
		cofinsst.setPCOFINS(this.formatarBigDecimalQuatroCasas(item.getAliquotaCofins()));

		return cofinsst;
	}

	private Total getTotal(CupomFiscal cupomFiscal) {
		this.log.info("Iniciando a converção do objeto Total do JAXB...");
		Total total = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeTotal();

		// DescAcrEntr is added only when the cupom flags a subtotal discount or surcharge; when
		// added, both the discount and the surcharge values are set.
		if (cupomFiscal.isDescontoAcrescimoSubtotal()) {
			total.setDescAcrEntr(this.getDescActEntr(cupomFiscal));
		}

		// Only the tax total is sent. ICMSTot and vCFe are not filled here; getTotalIcms reads
		// them back from the SAT return.
		total.setVCFeLei12741(this.formatarBigDecimal(cupomFiscal.getValorTotalTributacao()));

		return total;
	}

	private DescAcrEntr getDescActEntr(CupomFiscal cupomFiscal) {
		this.log.info("Iniciando a converção do objeto DescAcrEntr do JAXB...");
		DescAcrEntr descAcrEnt = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeTotalDescAcrEntr();

		descAcrEnt.setVDescSubtot(this.formatarBigDecimal(cupomFiscal.getValorDescontoSubtotal()));
		descAcrEnt.setVAcresSubtot(this.formatarBigDecimal(cupomFiscal.getValorAcrescimoSubtotal()));

		return descAcrEnt;
	}

	private Pgto getPgto(CupomFiscal cupomFiscal) {
		this.log.info("Iniciando a converção do objeto Pgto do JAXB...");

		Pgto pgto = this.objectFactory.createEnvCFeLoteCFeCFeInfCFePgto();

		// One MP per payment form, in list order; an empty list yields a Pgto with no MP.
		for (FormaPagamentoCupomFiscal formaPagamento : cupomFiscal.getFormasPagamentos()) {
			pgto.getMP().add(this.getMp(formaPagamento));
		}

		return pgto;
	}

	private MP getMp(FormaPagamentoCupomFiscal formaPagamento) {
		this.log.info("Iniciando a converção do objeto MP do JAXB...");
		MP mp = this.objectFactory.createEnvCFeLoteCFeCFeInfCFePgtoMP();

		// Boleto, no-payment and duplicata all map to the shared code 99; every other form sends
		// its enum's codigo as text.
		if (Arrays.asList(FormaPagamentoEnum.BOLETO_BANCARIO, FormaPagamentoEnum.SEM_PAGAMENTO,
				FormaPagamentoEnum.DUPLICATA).contains(formaPagamento.getForma())) {
			mp.setCMP("99");
		} else {
			mp.setCMP(formaPagamento.getForma().getCodigo().toString());
		}
		
		// vMP is the amount paid; cAdmC is added only when the payment has a card accreditor code.
		mp.setVMP(this.formatarBigDecimal(formaPagamento.getValorPago()));
		
		if(formaPagamento.getCodigoCredenciadoraCartao() != null) {
			mp.setCAdmC(formaPagamento.getCodigoCredenciadoraCartao().toString());
		}
		
		return mp;
	}

	private InfAdic getInfAdic(CupomFiscal cupomFiscal) {
		this.log.info("Iniciando a converção do objeto InfAdic do JAXB...");
		InfAdic infAdic = this.objectFactory.createEnvCFeLoteCFeCFeInfCFeInfAdic();

		// Line breaks and tabs become spaces, then the text is trimmed and normalized, e.g.
		// "Entrega\tsala 3\n" becomes "Entrega sala 3". Null or blank text leaves infCpl null.
		String dadosAdicionais = cupomFiscal.getInformacoesComplementares();
		if (StringUtils.isNotBlank(dadosAdicionais)) {
			dadosAdicionais = dadosAdicionais.replace("\n", " ");
			dadosAdicionais = dadosAdicionais.replace("\t", " ");
		}
		
		infAdic.setInfCpl(StringUtils.isBlank(dadosAdicionais) ? null : normalizarString(dadosAdicionais.trim()));

		return infAdic;
	}

	/* *************** LEITURA DO RETORNO DA VENDA **************** */

	public void minerarDadosXml(CupomFiscal cupomFiscal)
			throws JAXBException, ParserConfigurationException, SAXException, IOException {
		// Each call builds a new JAXBContext, parses conteudoXml into a DOM document and
		// unmarshals it as CFe. The three readers then fill the header fields, the items and the
		// cupom totals in that order.
		this.log.debug("Convertendo o documento XML do retorno do SAT");

		JAXBContext jaxbContext = JAXBContext.newInstance(CFe.class);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		CFe cfe = unmarshaller.unmarshal(XMLHelper.stringToDocument(cupomFiscal.getConteudoXml()), CFe.class).getValue();

		this.getIde(cfe, cupomFiscal);
		this.getDet(cfe, cupomFiscal);
		this.getTotalIcms(cfe, cupomFiscal);

	}

	private void getIde(CFe cfe, CupomFiscal cupomFiscal) {
		this.log.debug("Buscando os dados da tag <Ide>");

		Ide ide = cfe.getInfCFe().getIde();

		cupomFiscal.setModelo(ide.getMod());
		cupomFiscal.setNumeroSerieSAT(ide.getNserieSAT());
		// nCFe is parsed with Long.valueOf, so a missing or non-numeric number throws
		// NumberFormatException and the later readers do not run.
		cupomFiscal.setNumero(Long.valueOf(ide.getNCFe()));
	}

	private void getDet(CFe cfe, CupomFiscal cupomFiscal) {
		this.log.debug("Buscando os dados da tag <Det>");

		// Reads the values the SAT computed (totals, apportioned discount and surcharge, tax
		// amounts) back into the local items; items with no matching nItem keep their previous
		// values.
		for (Det det : cfe.getInfCFe().getDet()) {
			Prod prod = det.getProd();

			// Each returned Det scans the whole item list, so the work grows with items times
			// dets.
			for (ItemCupomFiscal item : cupomFiscal.getItensCupomFiscal()) {
				// Items are matched to returned Det entries by position (nItem), so items sharing
				// a product code each receive the values of their own Det.
				if (String.valueOf(item.getPosicaoItem()).equals(det.getNItem())) {

					// vProd and vItem are required, because new BigDecimal on a null string
					// throws. The apportioned discount and surcharge are optional and default to
					// zero.
					item.setValorTotal(new BigDecimal(prod.getVProd()));
					item.setValorTotalLiquido(new BigDecimal(prod.getVItem()));
					item.setValorRateioDesconto((prod.getVRatDesc() != null) ? new BigDecimal(prod.getVRatDesc())
							: BigDecimal.ZERO);
					item.setValorRateioAcrescimo((prod.getVRatAcr() != null) ? new BigDecimal(prod.getVRatAcr())
							: BigDecimal.ZERO);
					// The ICMS, PIS and COFINS amounts come from whichever group the SAT returned,
					// through the three helpers below.
					item.setValorIcms(this.getValorIcms(det.getImposto().getICMS()));
					item.setValorPis(this.getValorPis(det.getImposto()));
					item.setValorCofins(this.getValorCofins(det.getImposto()));

				}
			}

		}
	}

	private BigDecimal getValorIcms(ICMS icms) {
		this.log.debug("Buscando os dados da tag <ICMS>");
		// ICMS00 is checked first, then ICMSSN900; these are the only groups read for vICMS, so
		// ICMS40, ICMSSN102 or no group gives zero.
		if (icms.getICMS00() != null) {
			return new BigDecimal(icms.getICMS00().getVICMS());
		} else if (icms.getICMSSN900() != null) {
			return new BigDecimal(icms.getICMSSN900().getVICMS());
		} else {
			return BigDecimal.ZERO;
		}
	}

	private BigDecimal getValorPis(Imposto imposto) {
		this.log.debug("Buscando os dados da tag <PIS>");
		// When the PIS element is missing (an item sent with PISST), only PISST is checked.
		if (imposto.getPIS() != null && imposto.getPIS().getPISAliq() != null) {
			// Priority is PISAliq, PISQtde, PISOutr, then PISST; PISNT and PISSN carry no amount
			// here and end at zero.
			return new BigDecimal(imposto.getPIS().getPISAliq().getVPIS());
		} else if (imposto.getPIS() != null && imposto.getPIS().getPISQtde() != null) {
			return new BigDecimal(imposto.getPIS().getPISQtde().getVPIS());
		} else if (imposto.getPIS() != null && imposto.getPIS().getPISOutr() != null) {
			return new BigDecimal(imposto.getPIS().getPISOutr().getVPIS());
		} else if (imposto.getPISST() != null) {
			return new BigDecimal(imposto.getPISST().getVPIS());
		} else {
			return BigDecimal.ZERO;
		}
	}

	private BigDecimal getValorCofins(Imposto imposto) {
		this.log.debug("Buscando os dados da tag <COFINS>");
		// Same ordering as getValorPis: when the COFINS element is missing, only COFINSST is checked.
		if (imposto.getCOFINS() != null && imposto.getCOFINS().getCOFINSAliq() != null) {
			// Checked in the order COFINSAliq, COFINSQtde, COFINSOutr, then COFINSST; COFINSNT and
			// COFINSSN end at zero.
			return new BigDecimal(imposto.getCOFINS().getCOFINSAliq().getVCOFINS());
		} else if (imposto.getCOFINS() != null && imposto.getCOFINS().getCOFINSQtde() != null) {
			return new BigDecimal(imposto.getCOFINS().getCOFINSQtde().getVCOFINS());
		} else if (imposto.getCOFINS() != null && imposto.getCOFINS().getCOFINSOutr() != null) {
			return new BigDecimal(imposto.getCOFINS().getCOFINSOutr().getVCOFINS());
		} else if (imposto.getCOFINSST() != null) {
			return new BigDecimal(imposto.getCOFINSST().getVCOFINS());
		} else {
			return BigDecimal.ZERO;
		}
	}

	private void getTotalIcms(CFe cfe, CupomFiscal cupomFiscal) {
		this.log.debug("Buscando os dados da tag <ICMSTot>");

		// Every ICMSTot amount read here, plus vCFe and the pgto vTroco, must be present in the
		// return, since each goes straight into new BigDecimal; for example "0.00" becomes a zero
		// with scale 2.
		ICMSTot totalIcms = cfe.getInfCFe().getTotal().getICMSTot();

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

	/* *************** CONFIGURAÇÃO DO SAT **************** */

	private ConfigInterfaceRede getConfigInterfaceRede(ConfiguracaoRedeSat config) {

		// tipoInter and tipoLan take the enum constant names verbatim, so renaming a constant in
		// either enum changes the XML sent.
		ConfigInterfaceRede configRede = this.objectFactory.createConfigInterfaceRede();

		configRede.setTipoInter(config.getTipoRede().name());
		configRede.setTipoLan(config.getInterfaceRede().name());
		
		// The static address, mask, gateway and DNS fields are filled only for IPFIX; any other
		// interface type sends no address fields.
		if (config.getInterfaceRede().equals(InterfaceRedeSatEnum.IPFIX)) {
			configRede.setLanIP(config.getIp());
			configRede.setLanMask(config.getMascaraRede());
			configRede.setLanGW(config.getGateway());
			configRede.setLanDNS1(config.getDnsPrimario());
			configRede.setLanDNS2(config.getDnsSecundario());
		}

		// The proxy code is always sent, NENHUM included.
		configRede.setProxy(config.getProxySat().getCodigo());

		// Os dados do proxy só entram no XML quando há proxy configurado.
		if (!config.getProxySat().equals(ProxySatEnum.NENHUM)) {
			configRede.setProxy_ip(config.getIpProxy());
			configRede.setProxy_porta(config.getPortaProxy());
			configRede.setProxy_user(config.getUsuarioProxy());
			configRede.setProxy_senha(config.getSenhaProxy());
		}

		return configRede;

	}

	public String getConfiguracaoRede(ConfiguracaoRedeSat config)
			throws SAXException, IOException, ParserConfigurationException, JAXBException, TransformerException {
		// The returned string holds the proxy user and password whenever a proxy other than NENHUM
		// is configured.
		ConfigInterfaceRede configRede = getConfigInterfaceRede(config);
		String xmlConfig = XMLHelper.getXMLtoString(configRede);

		// O XML não é registrado por conter a senha do proxy.
		this.log.info("XML de Configuração de Interface de Rede gerado");
		return xmlConfig;
	}

}
