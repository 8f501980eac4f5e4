/*
 * Caches, in static state, the first registered scale that the service reports as active. init
 * queries only while nothing is cached, and setBalanca replaces the cached value directly.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.services.BalancaService;
import br.com.velvonor.ecf.dominio.modelo.balanca.Balanca;

import java.util.List;

import org.apache.log4j.Logger;

public class BalancaHelper {

	private static Logger log = Logger.getLogger(BalancaHelper.class);
	private static Balanca balanca;

	private BalancaHelper() {
		init();
	}

	public static void init() {
		// A null cache means either no lookup has run yet or no active scale was found, so a later
		// init repeats the query.
		if (balanca == null) {
			log.info("Verificando qual é a balança ativa no sistema...");
			getBalancaAtiva();
			log.info("Encontrada a balança ativa");		
		}
	}

	public static void getBalancaAtiva() {
		BalancaService service = new BalancaService();
		List<Balanca> list = service.findAll();

		for (Balanca b : list) {
			// The service checks whichever scale was last set on it, so this call must come before
			// verificaBalancaAtiva.
			service.setBalanca(b);
			if (service.verificaBalancaAtiva()) {
				balanca = b;
				break;
			}
		}
	}

	public static Balanca getBalanca() {
		return balanca;
	}

	public static void setBalanca(Balanca balanca) {
		BalancaHelper.balanca = balanca;
	}
	
	/****
	 * Este método é responsável por verificar se há uma balança cadastrada no banco de dados.
	 * 
	 * @return true se existe ao menos uma balança cadastrada
	 */
	public static boolean isPossuiBalancaSistema() {
		List<Balanca> balancas = new BalancaService().findAll();
		
		// Counts every registered scale, active or not, with a fresh query that does not touch the
		// cache.
		if(balancas == null || balancas.isEmpty()) {
			return false;
		}
		return true;
	}

}
