/*
 * Declares queries over Mesa entities on top of the generic BasicRepository operations: lookup by
 * number, lists and counts by status, a free-text filter, and the last or next number. Through
 * @ImplementedBy, Guice injects MesaRepositoryImpl wherever no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.mesa;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MesaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(value=MesaRepositoryImpl.class)
public abstract interface MesaRepository extends BasicRepository<Mesa> {

	public abstract List<Mesa> findMesasTransferencia(Mesa mesaOrigem);

	public abstract Mesa findNumero(Long numero);

	public abstract Long findUltimoNumero();

	public abstract List<Mesa> findAllDesativadas();

	public abstract List<Mesa> findAllLivres();

	public abstract List<Mesa> findAllOcupadas();

	public abstract List<Mesa> findAllReservadas();

	public abstract Long findTotalMesasOcupadas();

	public abstract Long findTotalMesasLivres();

	public abstract Long findTotalMesasReservadas();

	public abstract Mesa isNumeroCadastrado(Long numero);

	public abstract List<Mesa> findAllOcupadas(Mesa mesaOrigem);

	public abstract List<Mesa> findFiltro(String filtro);

	public abstract Long findProximoNumero();

	public abstract List<Object[]> findAllOpmized(String pesquisar);

}
