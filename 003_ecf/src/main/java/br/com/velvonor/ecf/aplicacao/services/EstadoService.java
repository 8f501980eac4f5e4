/*
 * Read-only service for Estado records plus a static rule for the interstate rate. isDirty always
 * returns false because no record is held for editing. getMapEstado builds a lookup keyed by a
 * display label from findAll, and the other methods pass calls to the repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.EstadoRepository;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EstadoService extends VelvonorService<Estado> {

    @Override
    protected EstadoRepository getRepository() {
	return getInjector().getInstance(EstadoRepository.class);
    }

    @Override
    public boolean isDirty() {
	return false;
    }

    public Estado find(Long id) {
	return this.getRepository().find(id);
    }

    public List<Estado> findAll() {
	return this.getRepository().findAll();
    }

    public static BigDecimal aliquotaInterestadual(IEstadoDocumentoFiscal origem, IEstadoDocumentoFiscal destino) {
	// Static and independent of the repository; both arguments must not be null. It returns 7.00
	// only when the origin's sigla is in this six-state list and the destination's is not. For
	// example, SP to BA gives 7.00, while SP to RJ, or BA to any state, gives 12.00.
	List<String> UF_INTERESTADUAL = Arrays.asList("PR", "SC", "RS", "SP", "MG", "RJ");

	if (UF_INTERESTADUAL.contains(origem.getSigla())) {
	    if (!UF_INTERESTADUAL.contains(destino.getSigla())) {
		return new BigDecimal("7.00");
	    }
	    return new BigDecimal("12.00");
	}
	return new BigDecimal("12.00");
    }

    public Map<String, Estado> getMapEstado() {
	Map<String, Estado> estados = new HashMap<>();
	for (Estado e : this.findAll()) {
	    // Each key joins the name and the sigla, as in "Paraná - PR". A later state with an equal
	    // key replaces the earlier one, and the HashMap keeps no order.
	    estados.put((e.getNome() + " - " + e.getSigla()), e);
	}
	return estados;
    }

    public String[] getListEstado() {
	return this.getRepository().getListEstado();
    }

    public Estado findByEstado(String nome) {
	return this.getRepository().findByEstado(nome);
    }

}
