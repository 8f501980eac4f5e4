/*
 * Repository contract for incoming credit movements, bound by Guice's @ImplementedBy to
 * MovimentacaoCreditoEntradaRepositoryImpl unless a module overrides it. Its lookups filter by
 * type, by date and value together, by return or exchange record, or by the vale's hash, and each
 * lookup other than findAll returns a single MovimentacaoCreditoEntrada.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MovimentacaoCreditoEntradaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@ImplementedBy(MovimentacaoCreditoEntradaRepositoryImpl.class)
public interface MovimentacaoCreditoEntradaRepository extends BasicRepository<MovimentacaoCreditoEntrada> {

	public List<MovimentacaoCreditoEntrada> findAll(TipoCreditoValeClienteEnum tipo);

	public MovimentacaoCreditoEntrada findVale(Date dataMovimentacao, BigDecimal valorVale);

	public MovimentacaoCreditoEntrada findValeValidoByDevolucao(DevolucaoTrocaProduto devolucao);

	public MovimentacaoCreditoEntrada findCreditoConcluidoByDevolucao(DevolucaoTrocaProduto devolucao);

	public MovimentacaoCreditoEntrada findValeByDevolucao(DevolucaoTrocaProduto devolucao);

	public MovimentacaoCreditoEntrada findValeHash(String hashVale);

	/**
	 * Takes a movement and returns a movement, not a boolean.
	 */
	public MovimentacaoCreditoEntrada isValeTroco(MovimentacaoCreditoEntrada vale);
}
