/*
 * Serves as the JAXB registry for this package. When a JAXBContext is built from the package name,
 * JAXB finds this class and learns the types it can bind from the return types of its create
 * methods. Each method keeps no state and returns a new, empty instance, so two calls never share
 * an object. Calling a method here gives the same result as using the constructor directly. Method
 * names spell out the nested path of the type, so createEnvCFeLoteCFeCFeInfCFeDetProd builds
 * EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod. Each type returned here is known to such a context.
 */
package br.com.velvonor.ecf.dominio.modelo.cfe.sefaz.v008;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Cria os objetos do leiaute do CF-e SAT deste pacote.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The CFe element and the InfCFe below it hold the groups that the following methods create
	 * one by one.
	 */
	public EnvCFe.LoteCFe.CFe createEnvCFeLoteCFeCFe() {
		return new EnvCFe.LoteCFe.CFe();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe createEnvCFeLoteCFeCFeInfCFe() {
		return new EnvCFe.LoteCFe.CFe.InfCFe();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Ide createEnvCFeLoteCFeCFeInfCFeIde() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Ide();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Emit createEnvCFeLoteCFeCFeInfCFeEmit() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Emit();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Dest createEnvCFeLoteCFeCFeInfCFeDest() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Dest();
	}

	/**
	 * Det holds the Prod and Imposto groups of one item, created by the next two methods.
	 */
	public EnvCFe.LoteCFe.CFe.InfCFe.Det createEnvCFeLoteCFeCFeInfCFeDet() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod createEnvCFeLoteCFeCFeInfCFeDetProd() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Prod();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto createEnvCFeLoteCFeCFeInfCFeDetImposto() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto();
	}

	/**
	 * ICMS is the holder, and ICMS00, ICMS40, ICMSSN102 and ICMSSN900 are its nested variant
	 * groups. The filled variant is set on the holder built here.
	 */
	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS createEnvCFeLoteCFeCFeInfCFeDetImpostoICMS() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS00 createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMS00() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS00();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS40 createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMS40() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMS40();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN102 createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMSSN102() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN102();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN900 createEnvCFeLoteCFeCFeInfCFeDetImpostoICMSICMSSN900() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.ICMS.ICMSSN900();
	}

	/**
	 * PIS nests five variants: PISAliq, PISQtde, PISNT, PISSN and PISOutr. PISST, which follows
	 * them, hangs directly from Imposto as a sibling of PIS, not inside it.
	 */
	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS createEnvCFeLoteCFeCFeInfCFeDetImpostoPIS() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISAliq createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISAliq() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISAliq();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISQtde createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISQtde() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISQtde();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISNT createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISNT() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISNT();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISSN createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISSN() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISSN();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISOutr createEnvCFeLoteCFeCFeInfCFeDetImpostoPISPISOutr() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PIS.PISOutr();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PISST createEnvCFeLoteCFeCFeInfCFeDetImpostoPISST() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.PISST();
	}

	/**
	 * The COFINS groups copy the PIS layout: five variants nested in COFINS, with COFINSST a
	 * sibling under Imposto.
	 */
	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINS() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSAliq createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSAliq() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSAliq();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSQtde createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSQtde() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSQtde();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSNT createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSNT() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSNT();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSSN createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSSN() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSSN();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSOutr createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSCOFINSOutr() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINS.COFINSOutr();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINSST createEnvCFeLoteCFeCFeInfCFeDetImpostoCOFINSST() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Det.Imposto.COFINSST();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Total createEnvCFeLoteCFeCFeInfCFeTotal() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Total();
	}

	/**
	 * DescAcrEntr is nested inside Total, so it is reached through a Total instance.
	 */
	public EnvCFe.LoteCFe.CFe.InfCFe.Total.DescAcrEntr createEnvCFeLoteCFeCFeInfCFeTotalDescAcrEntr() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Total.DescAcrEntr();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.Pgto createEnvCFeLoteCFeCFeInfCFePgto() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Pgto();
	}

	/**
	 * MP is nested inside Pgto. A filled MP is added to the Pgto built by the method above.
	 */
	public EnvCFe.LoteCFe.CFe.InfCFe.Pgto.MP createEnvCFeLoteCFeCFeInfCFePgtoMP() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.Pgto.MP();
	}

	public EnvCFe.LoteCFe.CFe.InfCFe.InfAdic createEnvCFeLoteCFeCFeInfCFeInfAdic() {
		return new EnvCFe.LoteCFe.CFe.InfCFe.InfAdic();
	}

	/**
	 * InfCFeCanc and ConfigInterfaceRede are top-level classes, not part of the EnvCFe tree.
	 * Listing them here lets a context built from this registry bind them too.
	 */
	public InfCFeCanc createInfCFeCanc() {
		return new InfCFeCanc();
	}

	public ConfigInterfaceRede createConfigInterfaceRede() {
		return new ConfigInterfaceRede();
	}
}
