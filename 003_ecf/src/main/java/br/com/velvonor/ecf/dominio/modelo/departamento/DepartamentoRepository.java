/*
 * Query contract for departments built on the shared BasicRepository. Guice's @ImplementedBy binds
 * DepartamentoRepositoryImpl wherever this interface is injected without an explicit binding. It
 * declares lookups by active flag, company, text filter and code. Its two is- methods return the
 * matching Departamento, not a boolean.
 */
package br.com.velvonor.ecf.dominio.modelo.departamento;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.DepartamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(DepartamentoRepositoryImpl.class)
public interface DepartamentoRepository extends BasicRepository<Departamento> {

	public List<Departamento> findAllOptimized(boolean ativo);

	public List<Departamento> findAllDesativo();

	public List<Departamento> findAll(Empresa empresa);

	public List<Departamento> findAllFilter(String filter);

	public String[] getDepartamentoAutoComplete();

	public List<Departamento> findByCodigo(Long codigo);

	public Long retornaUltimoCodigo();

	public Departamento isDescricaoCadastrado(String descricao);

	public Departamento isCodigoCadastrado(Long numero);

	public AdicionalProdutoControle findAdicionalDoDepartamento(AdicionalProduto adicional, Departamento departamento);
}
