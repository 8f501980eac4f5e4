/*
 * Declares the Caixa queries offered on top of BasicRepository, taking dates, a Usuario or a
 * boolean flag and returning single records, lists or a BigDecimal total; the interface holds no
 * logic of its own.
 */
package br.com.velvonor.ecf.dominio.modelo.caixa;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CaixaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Guice injects CaixaRepositoryImpl wherever this interface is requested and no explicit binding
 * overrides it.
 */
@ImplementedBy(CaixaRepositoryImpl.class)
public interface CaixaRepository extends BasicRepository<Caixa> {

	public List<Caixa> findAllDtFechamentoDecrescente();

	public List<Caixa> findAllEmpresaLogada();

	public List<Caixa> findAllCaixasDataFechamento(Date dataAbertura, Date dataFechamento);

	public List<Caixa> findAllByPeriodo(Date dataAbertura, Date dataFechamento);

	public List<Caixa> findAllByPeriodoSemEmpresa(Date dataAbertura, Date dataFechamento);

	public Caixa findCaixaAberto(Usuario usuario);

	public List<Caixa> findAllCaixaAberto(boolean usuarioLogado);

	public Caixa findUltimoCaixaFechado(Usuario usuario);

	public BigDecimal getValorTotalCaixaAberto();

	public List<Caixa> findAllCaixaFechado();
}
