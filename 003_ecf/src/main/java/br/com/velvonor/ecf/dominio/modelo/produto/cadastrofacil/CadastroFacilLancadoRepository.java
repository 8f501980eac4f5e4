/*
 * Persistence contract for CadastroFacilLancado, bound by Guice's @ImplementedBy to
 * CadastroFacilLancadoRepositoryImpl. Besides lookups by access key and by a date interval, it
 * also accepts a Produto to save, so it is not limited to its own entity.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CadastroFacilLancadoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(CadastroFacilLancadoRepositoryImpl.class)
public interface CadastroFacilLancadoRepository extends BasicRepository<CadastroFacilLancado> {

	public void salvarProduto(Produto produto);

	public CadastroFacilLancado findByChaveAcesso(String chaveAcesso);

	public List<CadastroFacilLancado> findAllPeriodo(Date dataInicial, Date dataFinal);
}
