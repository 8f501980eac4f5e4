/*
 * Keeps one current Mesa in a field and forwards persistence and queries to a MesaRepository
 * obtained from the injector on each call. salvar(), excluir and isDirty act on the field set by
 * setMesa, while the overloads and finders work from their arguments. Queries split records into
 * free, occupied and reserved, with matching totals. The next number comes either from
 * proximoNumero, which computes it here, or from findProximoNumero, which leaves it to the
 * repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.mesa.MesaRepository;

import java.util.List;

public class MesaService extends VelvonorService<Mesa> {
	
	protected Mesa mesa;

	public void salvar() {
		getRepository().saveOrUpdate(mesa);
	}
	
	public void salvar(Mesa mesa) {
		getRepository().saveOrUpdate(mesa);
	}
	
	public void excluir() {
		getRepository().delete(mesa);
	}
	
	public Mesa find(Long id) {
		return getRepository().find(id);
	}
	
	public List<Mesa> findAll() {
		return getRepository().findAll();
	}
	
	/**
	 * Returns raw Object[] rows rather than Mesa entities; the repository query decides the
	 * columns.
	 */
	public List<Object[]>findAllOpmized(String nomeCliente) {
		return  getRepository().findAllOpmized( nomeCliente);
	}
	
	public List<Mesa> findAllDesativadas() {
		return getRepository().findAllDesativadas();
	}
	
	public Mesa findNumero(Long numero) {
		return getRepository().findNumero(numero);
	}
	
	public List<Mesa> findMesasTransferencia(Mesa mesa) {
		return getRepository().findMesasTransferencia(mesa);
	}
	
	public Long findTotalMesasOcupadas() {
		return getRepository().findTotalMesasOcupadas();
	}
	
	public Long findTotalMesasLivres() {
		return getRepository().findTotalMesasLivres();
	}
	
	public Long findTotalMesasReservadas() {
		return getRepository().findTotalMesasReservadas();
	}
	
	public List<Mesa> findAllLivres() {
		return getRepository().findAllLivres(); 
	}
	
	public List<Mesa> findAllOcupadas() {
		return getRepository().findAllOcupadas();
	}
	
	public List<Mesa> findAllOcupadas(Mesa mesa) {
		return getRepository().findAllOcupadas(mesa);
	}
	
	public List<Mesa> findFiltro(String buscaNome) {
		return getRepository().findFiltro(buscaNome);
	}
	
	public List<Mesa> findAllReservadas() {
		return getRepository().findAllReservadas();
	}
	
	/**
	 * May return null, which proximoNumero treats as meaning there are no numbers yet.
	 */
	public Long findUltimoNumero() {
		return getRepository().findUltimoNumero();
	}
	
	/**
	 * Adds one to the highest stored number, or gives 1 when the repository returns null. For
	 * example, a highest number of 12 yields 13.
	 */
	public Long proximoNumero() {
		Long numero = findUltimoNumero();
		return numero != null ? numero + 1 : 1l;
	}
	
	@Override
	protected MesaRepository getRepository() {
		return getInjector().getInstance(MesaRepository.class);
	}
	
	public Long findProximoNumero() {
		return getRepository().findProximoNumero();
	}
	
	@Override 
	public boolean isDirty() {
		return isDirtyObject(mesa);
	}
	
	public Mesa getMesa() {
		return mesa;
	}
	
	public void setMesa(Mesa mesa) {
		this.mesa = mesa;
	}
}
