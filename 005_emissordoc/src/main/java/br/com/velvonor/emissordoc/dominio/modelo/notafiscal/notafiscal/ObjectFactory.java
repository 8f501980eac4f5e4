/*
 * Acts as the JAXB registry for this package. A JAXBContext built on the package finds this class
 * through @XmlRegistry, and each create method returns a new instance of one layout class. The two
 * @XmlElementDecl methods at the end give TConsSitNFe and TConsReciNFe, which carry no
 * @XmlRootElement, a root element name so they can be marshalled as whole documents. The only
 * field is the constant, so no call depends on another.
 */
package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Creates the objects of the NF-e layout classes of this package and the root elements that have no class of their own.
 */
@XmlRegistry
public class ObjectFactory {

	private static final String NFE = "http://www.portalfiscal.inf.br/nfe";

	/**
	 * Factories for types that are not nested in TNFe; each one calls the public no-argument
	 * constructor.
	 */
	public TEnderEmi createTEnderEmi() {
		return new TEnderEmi();
	}

	public TEndereco createTEndereco() {
		return new TEndereco();
	}

	public TEnviNFe createTEnviNFe() {
		return new TEnviNFe();
	}

	public TInfRespTec createTInfRespTec() {
		return new TInfRespTec();
	}

	public TInutNFe createTInutNFe() {
		return new TInutNFe();
	}

	/**
	 * A nested class is reached by its dotted path, and the factory name joins the parts of that
	 * path, so TInutNFe.InfInut becomes createTInutNFeInfInut.
	 */
	public TInutNFe.InfInut createTInutNFeInfInut() {
		return new TInutNFe.InfInut();
	}

	/**
	 * The factories below cover the classes nested in TNFe, each named after its full path.
	 */
	public TNFe createTNFe() {
		return new TNFe();
	}

	public TNFe.InfNFe createTNFeInfNFe() {
		return new TNFe.InfNFe();
	}

	public TNFe.InfNFe.Cobr createTNFeInfNFeCobr() {
		return new TNFe.InfNFe.Cobr();
	}

	public TNFe.InfNFe.Cobr.Dup createTNFeInfNFeCobrDup() {
		return new TNFe.InfNFe.Cobr.Dup();
	}

	public TNFe.InfNFe.Cobr.Fat createTNFeInfNFeCobrFat() {
		return new TNFe.InfNFe.Cobr.Fat();
	}

	public TNFe.InfNFe.Dest createTNFeInfNFeDest() {
		return new TNFe.InfNFe.Dest();
	}

	/**
	 * Det has two tax holders, Imposto and ImpostoDevol, each with its own nested classes, and
	 * their factories are mixed below rather than grouped.
	 */
	public TNFe.InfNFe.Det createTNFeInfNFeDet() {
		return new TNFe.InfNFe.Det();
	}

	public TNFe.InfNFe.Det.Imposto createTNFeInfNFeDetImposto() {
		return new TNFe.InfNFe.Det.Imposto();
	}

	/**
	 * Four distinct classes are nested in COFINS: COFINSAliq, COFINSNT, COFINSOutr and COFINSQtde,
	 * each with its own factory.
	 */
	public TNFe.InfNFe.Det.Imposto.COFINS createTNFeInfNFeDetImpostoCOFINS() {
		return new TNFe.InfNFe.Det.Imposto.COFINS();
	}

	public TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq createTNFeInfNFeDetImpostoCOFINSCOFINSAliq() {
		return new TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq();
	}

	public TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT createTNFeInfNFeDetImpostoCOFINSCOFINSNT() {
		return new TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT();
	}

	public TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr createTNFeInfNFeDetImpostoCOFINSCOFINSOutr() {
		return new TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr();
	}

	public TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde createTNFeInfNFeDetImpostoCOFINSCOFINSQtde() {
		return new TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde();
	}

	public TNFe.InfNFe.Det.ImpostoDevol createTNFeInfNFeDetImpostoDevol() {
		return new TNFe.InfNFe.Det.ImpostoDevol();
	}

	/**
	 * ImpostoDevol.IPI and Imposto.IPI are different classes with the same simple name. Their
	 * factory names differ, createTNFeInfNFeDetImpostoDevolIpi here and
	 * createTNFeInfNFeDetImpostoIPI below, so both fit in one class. Passing one where the other
	 * is expected does not compile.
	 */
	public TNFe.InfNFe.Det.ImpostoDevol.IPI createTNFeInfNFeDetImpostoDevolIpi() {
		return new TNFe.InfNFe.Det.ImpostoDevol.IPI();
	}

	/**
	 * ICMS holds one nested class per group: ICMS00 through ICMS90, the ICMSSN groups and ICMSST.
	 * Each factory below returns a new instance of exactly one of them.
	 */
	public TNFe.InfNFe.Det.Imposto.ICMS createTNFeInfNFeDetImpostoICMS() {
		return new TNFe.InfNFe.Det.Imposto.ICMS();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 createTNFeInfNFeDetImpostoICMSICMS00() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS00();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS02 createTNFeInfNFeDetImpostoICMSICMS02() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS02();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 createTNFeInfNFeDetImpostoICMSICMS10() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS10();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS15 createTNFeInfNFeDetImpostoICMSICMS15() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS15();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 createTNFeInfNFeDetImpostoICMSICMS20() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS20();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 createTNFeInfNFeDetImpostoICMSICMS30() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS30();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 createTNFeInfNFeDetImpostoICMSICMS40() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS40();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 createTNFeInfNFeDetImpostoICMSICMS51() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS51();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS53 createTNFeInfNFeDetImpostoICMSICMS53() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS53();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 createTNFeInfNFeDetImpostoICMSICMS60() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS60();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS61 createTNFeInfNFeDetImpostoICMSICMS61() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS61();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 createTNFeInfNFeDetImpostoICMSICMS70() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS70();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 createTNFeInfNFeDetImpostoICMSICMS90() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS90();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 createTNFeInfNFeDetImpostoICMSICMSSN101() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 createTNFeInfNFeDetImpostoICMSICMSSN102() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 createTNFeInfNFeDetImpostoICMSICMSSN201() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 createTNFeInfNFeDetImpostoICMSICMSSN202() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 createTNFeInfNFeDetImpostoICMSICMSSN500() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 createTNFeInfNFeDetImpostoICMSICMSSN900() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900();
	}

	public TNFe.InfNFe.Det.Imposto.ICMS.ICMSST createTNFeInfNFeDetImpostoICMSICMSST() {
		return new TNFe.InfNFe.Det.Imposto.ICMS.ICMSST();
	}

	/**
	 * ICMSUFDest, II, IPI and PIS sit directly under Imposto, beside ICMS, not inside it.
	 */
	public TNFe.InfNFe.Det.Imposto.ICMSUFDest createTNFeInfNFeDetImpostoICMSUFDest() {
		return new TNFe.InfNFe.Det.Imposto.ICMSUFDest();
	}

	public TNFe.InfNFe.Det.Imposto.II createTNFeInfNFeDetImpostoII() {
		return new TNFe.InfNFe.Det.Imposto.II();
	}

	public TNFe.InfNFe.Det.Imposto.IPI createTNFeInfNFeDetImpostoIPI() {
		return new TNFe.InfNFe.Det.Imposto.IPI();
	}

	public TNFe.InfNFe.Det.Imposto.IPI.IPINT createTNFeInfNFeDetImpostoIPIIPINT() {
		return new TNFe.InfNFe.Det.Imposto.IPI.IPINT();
	}

	public TNFe.InfNFe.Det.Imposto.IPI.IPITrib createTNFeInfNFeDetImpostoIPIIPITrib() {
		return new TNFe.InfNFe.Det.Imposto.IPI.IPITrib();
	}

	public TNFe.InfNFe.Det.Imposto.PIS createTNFeInfNFeDetImpostoPIS() {
		return new TNFe.InfNFe.Det.Imposto.PIS();
	}

	/**
	 * PIS has the same four nested variants as COFINS: Aliq, NT, Outr and Qtde.
	 */
	public TNFe.InfNFe.Det.Imposto.PIS.PISAliq createTNFeInfNFeDetImpostoPISPISAliq() {
		return new TNFe.InfNFe.Det.Imposto.PIS.PISAliq();
	}

	public TNFe.InfNFe.Det.Imposto.PIS.PISNT createTNFeInfNFeDetImpostoPISPISNT() {
		return new TNFe.InfNFe.Det.Imposto.PIS.PISNT();
	}

	public TNFe.InfNFe.Det.Imposto.PIS.PISOutr createTNFeInfNFeDetImpostoPISPISOutr() {
		return new TNFe.InfNFe.Det.Imposto.PIS.PISOutr();
	}

	public TNFe.InfNFe.Det.Imposto.PIS.PISQtde createTNFeInfNFeDetImpostoPISPISQtde() {
		return new TNFe.InfNFe.Det.Imposto.PIS.PISQtde();
	}

	/**
	 * Prod has several nested groups: Comb, DI, DetExport, Med and Rastro. Two of them nest again,
	 * with DI holding Adi and DetExport holding ExportInd.
	 */
	public TNFe.InfNFe.Det.Prod createTNFeInfNFeDetProd() {
		return new TNFe.InfNFe.Det.Prod();
	}

	public TNFe.InfNFe.Det.Prod.Comb createTNFeInfNFeDetProdComb() {
		return new TNFe.InfNFe.Det.Prod.Comb();
	}

	public TNFe.InfNFe.Det.Prod.DI createTNFeInfNFeDetProdDI() {
		return new TNFe.InfNFe.Det.Prod.DI();
	}

	public TNFe.InfNFe.Det.Prod.DI.Adi createTNFeInfNFeDetProdDIAdi() {
		return new TNFe.InfNFe.Det.Prod.DI.Adi();
	}

	public TNFe.InfNFe.Det.Prod.DetExport createTNFeInfNFeDetProdDetExport() {
		return new TNFe.InfNFe.Det.Prod.DetExport();
	}

	public TNFe.InfNFe.Det.Prod.DetExport.ExportInd createTNFeInfNFeDetProdDetExportExportInd() {
		return new TNFe.InfNFe.Det.Prod.DetExport.ExportInd();
	}

	public TNFe.InfNFe.Det.Prod.Med createTNFeInfNFeDetProdMed() {
		return new TNFe.InfNFe.Det.Prod.Med();
	}

	public TNFe.InfNFe.Det.Prod.Rastro createTNFeInfNFeDetProdRastro() {
		return new TNFe.InfNFe.Det.Prod.Rastro();
	}

	public TNFe.InfNFe.Emit createTNFeInfNFeEmit() {
		return new TNFe.InfNFe.Emit();
	}

	public TNFe.InfNFe.Exporta createTNFeInfNFeExporta() {
		return new TNFe.InfNFe.Exporta();
	}

	public TNFe.InfNFe.Ide createTNFeInfNFeIde() {
		return new TNFe.InfNFe.Ide();
	}

	/**
	 * NFref nests RefNFP and is itself reached through Ide.
	 */
	public TNFe.InfNFe.Ide.NFref createTNFeInfNFeIdeNFref() {
		return new TNFe.InfNFe.Ide.NFref();
	}

	public TNFe.InfNFe.Ide.NFref.RefNFP createTNFeInfNFeIdeNFrefRefNFP() {
		return new TNFe.InfNFe.Ide.NFref.RefNFP();
	}

	public TNFe.InfNFe.InfAdic createTNFeInfNFeInfAdic() {
		return new TNFe.InfNFe.InfAdic();
	}

	public TNFe.InfNFe.InfAdic.ObsCont createTNFeInfNFeInfAdicObsCont() {
		return new TNFe.InfNFe.InfAdic.ObsCont();
	}

	public TNFe.InfNFe.InfIntermed createTNFeInfNFeInfIntermed() {
		return new TNFe.InfNFe.InfIntermed();
	}

	/**
	 * Pag nests DetPag, which nests Card, three levels in all.
	 */
	public TNFe.InfNFe.Pag createTNFeInfNFePag() {
		return new TNFe.InfNFe.Pag();
	}

	public TNFe.InfNFe.Pag.DetPag createTNFeInfNFePagDetPag() {
		return new TNFe.InfNFe.Pag.DetPag();
	}

	public TNFe.InfNFe.Pag.DetPag.Card createTNFeInfNFePagDetPagCard() {
		return new TNFe.InfNFe.Pag.DetPag.Card();
	}

	/**
	 * InfNFeSupl hangs off TNFe itself, not off InfNFe like its neighbours.
	 */
	public TNFe.InfNFeSupl createTNFeInfNFeSupl() {
		return new TNFe.InfNFeSupl();
	}

	public TNFe.InfNFe.Total createTNFeInfNFeTotal() {
		return new TNFe.InfNFe.Total();
	}

	public TNFe.InfNFe.Total.ICMSTot createTNFeInfNFeTotalICMSTot() {
		return new TNFe.InfNFe.Total.ICMSTot();
	}

	public TNFe.InfNFe.Transp createTNFeInfNFeTransp() {
		return new TNFe.InfNFe.Transp();
	}

	public TNFe.InfNFe.Transp.Transporta createTNFeInfNFeTranspTransporta() {
		return new TNFe.InfNFe.Transp.Transporta();
	}

	public TNFe.InfNFe.Transp.Vol createTNFeInfNFeTranspVol() {
		return new TNFe.InfNFe.Transp.Vol();
	}

	/**
	 * The factory name spells InfNfe with lower-case letters, while the class path is
	 * TNFe.InfNFe.AutXML; callers must use this exact spelling.
	 */
	public TNFe.InfNFe.AutXML createTNFeInfNfeAutXML() {
		return new TNFe.InfNFe.AutXML();
	}

	/**
	 * TVeiculo is top-level, not nested in TNFe, even though it comes after the TNFe factories.
	 */
	public TVeiculo createTVeiculo() {
		return new TVeiculo();
	}

	@XmlElementDecl(namespace = NFE, name = "consSitNFe")
	public JAXBElement<TConsSitNFe> createConsSitNFe(TConsSitNFe value) {
		return new JAXBElement<>(new QName(NFE, "consSitNFe"), TConsSitNFe.class, null, value);
	}

	/**
	 * Follows the same pattern for TConsReciNFe and consReciNFe. This method name carries a T that
	 * createConsSitNFe lacks, so look each one up by its exact name.
	 */
	@XmlElementDecl(namespace = NFE, name = "consReciNFe")
	public JAXBElement<TConsReciNFe> createTConsReciNFe(TConsReciNFe value) {
		return new JAXBElement<>(new QName(NFE, "consReciNFe"), TConsReciNFe.class, null, value);
	}

}
