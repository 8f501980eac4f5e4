/*
 * Builds the sales-tax calculator for a product or NCM by picking an AbstractTributacaoVenda
 * subclass from a code and constructing it through reflection. The regime-based methods read the
 * company's tax-regime code from ParametrosEmpresaService, while the consumer-final methods always
 * pass the fixed code "CF". All four public methods end in instanciarClasse, which chooses a
 * constructor from which arguments are null.
 */
package br.com.velvonor.ecf.aplicacao.tributacaoVenda;

import br.com.velvonor.ecf.aplicacao.services.ParametrosEmpresaService;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class TributacaoVendaFactory {

	private static Logger log = Logger.getLogger(TributacaoVendaFactory.class);
	/**
	 * Regime code to implementation class, filled once in the static block and only read
	 * afterwards.
	 */
	private static Map<String, Class<?>> maps = new HashMap<String, Class<?>>();

	static {
		// Two codes, SI and SM, lead to the same Simples class.
		maps.put("SI", SimplesTributacaoVenda.class);
		maps.put("SM", SimplesTributacaoVenda.class);
		maps.put("LR", LucroRealTributacaoVenda.class);
		maps.put("LP", LucroPresumidoTributacaoVenda.class);
		maps.put("CF", ConsumidorFinalTributacaoVenda.class);

	}

	/**
	 * Throws on every call, even a reflective one, so the class is used only through its static
	 * methods.
	 */
	private TributacaoVendaFactory() {
		throw new IllegalStateException("Factory class");
	}

	/**
	 * Reads the regime on every call, so a change in company parameters applies to the next call.
	 */
	public static AbstractTributacaoVenda getAbstractTributacaoVenda(Produto produto, Date vigencia, CFOP cfop, ClienteFornecedor clifor) throws Exception {
		// Pega o regime
		ParametrosEmpresa pe = new ParametrosEmpresaService().find();
		String regime = pe.getRegimeTributario().getCodigo();
		log.debug("Regime: " + regime);
		return instanciarClasse(regime, produto, vigencia, cfop, null, clifor);
	}

	/**
	 * A null cfop here drops to the (Produto, Date) constructor.
	 */
	public static AbstractTributacaoVenda getAbstractTributacaoVendaConsumidorFinal(Produto produto, Date vigencia, CFOP cfop) throws Exception {
		final String cf = "CF";
		log.debug("Venda Consumidor Final: " + cf);
		return instanciarClasse(cf, produto, vigencia, cfop, null, null);
	}

	/**
	 * Traced: for "LR" with a produto, LucroRealTributacaoVenda(Produto, Date, CFOP,
	 * ClienteFornecedor) is called; for "CF" with a produto and a null cfop, the (Produto, Date)
	 * constructor is called; with a null produto, an NCM constructor is called. Reflection
	 * failures, such as a class lacking the chosen signature, surface as the declared Exception.
	 */
	private static AbstractTributacaoVenda instanciarClasse(String regime, Produto produto, Date vigencia, CFOP cfop, NCM ncm, ClienteFornecedor clifor) throws Exception {
		AbstractTributacaoVenda trib;
		Class<?> clazz = maps.get(regime);

		// Only the CF branch looks at whether cfop is null; the other branch passes cfop and
		// clifor as given.
		if (regime.equals("CF")) {
			if (produto != null && cfop != null) {
				trib = (AbstractTributacaoVenda) clazz.getConstructor(Produto.class, Date.class, CFOP.class).newInstance(produto, vigencia, cfop);
			} else if (produto != null) {
				trib = (AbstractTributacaoVenda) clazz.getConstructor(Produto.class, Date.class).newInstance(produto, vigencia);
			} else {
				trib = (AbstractTributacaoVenda) clazz.getConstructor(NCM.class, Date.class).newInstance(ncm, vigencia);
			}
		} else {
			if (produto != null) {
				trib = (AbstractTributacaoVenda) clazz.getConstructor(Produto.class, Date.class, CFOP.class, ClienteFornecedor.class).newInstance(produto, vigencia, cfop, clifor);
			} else {
				trib = (AbstractTributacaoVenda) clazz.getConstructor(NCM.class, Date.class, CFOP.class).newInstance(ncm, vigencia, cfop);
			}
		}
		log.debug("Classe: " + trib.getClass());
		return trib;
	}

	public static AbstractTributacaoVenda getAbstractTributacaoVendaNcm(NCM ncm, Date vigencia, CFOP cfop) throws Exception {
		// Pega o regime
		ParametrosEmpresa pe = new ParametrosEmpresaService().find();
		String regime = pe.getRegimeTributario().getCodigo();
		log.debug("Regime: " + regime);
		return instanciarClasse(regime, null, vigencia, cfop, ncm, null);
	}

	/**
	 * Passes both produto and cfop as null, so only the (NCM, Date) constructor is reached.
	 */
	public static AbstractTributacaoVenda getAbstractTributacaoVendaConsumidorFinalNcm(NCM ncm, Date vigencia) throws Exception {
		final String cf;
		cf = "CF";
		log.debug("Venda Consumidor Final: " + cf);
		return instanciarClasse(cf, null, vigencia, null, ncm, null);
	}

}
