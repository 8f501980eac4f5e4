/*
 * Wraps OrdemColetaRepository around one collection order held in a field. Callers set the order
 * with setOrdemColeta, then salvar or remover act on it, while the finder methods pass their
 * arguments straight to the repository. getNextNumero derives the next sequential number from the
 * repository's last number.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColeta;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColetaRepository;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.SituacaoOrdemColetaEnum;

import java.util.Date;
import java.util.List;

/**
 * Classe de serviço da Ordem de Coleta
 * 
 */
public class OrdemColetaService extends VelvonorService<OrdemColeta> {

    /**
     * The entity that salvar, remover and isDirty act on. It is null until setOrdemColeta is
     * called, and each of those methods passes it to the repository as it is.
     */
    protected OrdemColeta ordemColeta;

    public void salvar() {
	getRepository().saveOrUpdate(ordemColeta);
    }

    public void remover() {
	getRepository().delete(ordemColeta);
    }

    public List<OrdemColeta> findAll() {
	return getRepository().findAll();
    }

    public List<OrdemColeta> findAllByFilters(final String tipoData, final Date dataInicialFilter,
	    final Date dataFinalFilter, final SituacaoOrdemColetaEnum situacaoFilter) {
	return getRepository().findAllByFilters(tipoData, dataInicialFilter, dataFinalFilter, situacaoFilter);
    }

    public OrdemColeta find(final Long id) {
	return getRepository().find(id);
    }

    public Long getUltimoNumero() {
	return getRepository().getUltimoNumero();
    }

    /**
     * Returns 1 when the repository reports no last number (null); otherwise it returns the last
     * number plus one, so a last number of 41 gives 42.
     */
    public Long getNextNumero() {

	Long ultimoNumero = getRepository().getUltimoNumero();
	if (ultimoNumero == null) {
	    return 1L;
	}
	return ultimoNumero + 1;
    }

    public OrdemColeta findByNumero(final Long numero) {
	return getRepository().findByNumero(numero);
    }

    @Override
    protected OrdemColetaRepository getRepository() {
	// Fetched from the injector on each call instead of being kept in a field.
	return getInjector().getInstance(OrdemColetaRepository.class);
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(ordemColeta);
    }

    // Getters and Setters
    // --------------------------------------------------------------------

    public OrdemColeta getOrdemColeta() {
	return ordemColeta;
    }

    public void setOrdemColeta(final OrdemColeta ordemColeta) {
	this.ordemColeta = ordemColeta;
    }

}
