/*
 * Hands out sequential duplicate numbers from the persisted record with id 1.
 * getNumeroDuplicataAtual reloads that record into the shared static field, and getNovoNossoNumero
 * increments that same instance and saves it through the shared service.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.services.NumeroDuplicataService;
import br.com.velvonor.ecf.dominio.modelo.duplicata.NumeroDuplicata;

public class NumeroDuplicataHelper {

    private static NumeroDuplicataService numeroService = new NumeroDuplicataService();

    private static NumeroDuplicata numeroDuplicata = new NumeroDuplicata();

    private NumeroDuplicataHelper() {

    }

    public static Long getNumeroDuplicataAtual() {
	numeroDuplicata = numeroService.find(1L);
	return numeroDuplicata.getNumero();

    }

    public static Long getNovoNossoNumero() {
	Long atual = getNumeroDuplicataAtual();
	atual = atual + 1L;
	numeroDuplicata.setNumero(atual);

	numeroService.setNumeroDuplicata(numeroDuplicata);

	numeroService.saveOrUpdate();

	return atual;
    }
}
