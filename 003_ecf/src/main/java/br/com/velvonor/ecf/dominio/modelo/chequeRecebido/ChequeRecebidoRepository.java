package br.com.velvonor.ecf.dominio.modelo.chequeRecebido;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ChequeRecebidoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

/**
 * Guice binds this interface to ChequeRecebidoRepositoryImpl by default.
 */
@ImplementedBy(ChequeRecebidoRepositoryImpl.class)
public interface ChequeRecebidoRepository extends BasicRepository<ChequeRecebido> {

	/**
	 * Received cheques of the company still waiting to clear.
	 */
	public List<ChequeRecebido> findChequesRecebidosACompensarEmpresa(Empresa empresa);

	/**
	 * Received cheques of the company still pending write-off. This is a separate state from
	 * clearing.
	 */
	public List<ChequeRecebido> findChequesRecebidosABaixarEmpresa(Empresa empresa);

	public List<ChequeRecebido> findChequesRecebidosEmpresa(Empresa empresa, ClienteFornecedor clienteFornecedor);

	/**
	 * Status is specific to received cheques (ChequeRecebido.StatusChequeRecebido), while
	 * SituacaoCheque is shared with issued cheques.
	 */
	public List<ChequeRecebido> findChequesRecebidosEmpresaByStatus(Empresa empresa, ChequeRecebido.StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor clienteFornecedor);

	/**
	 * Post-dated received cheques of the given company.
	 */
	public List<ChequeRecebido> findChequesAPreDatadosEmpresa(Empresa empresa);

	public List<ChequeRecebido> findChequesByPeriodo(Empresa empresa, Date inicio, Date fim, ClienteFornecedor clienteFornecedor);

	public List<ChequeRecebido> findChequesByPeriodoStatus(Empresa empresa, Date inicio, Date fim, ChequeRecebido.StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor clienteFornecedor);

	public List<ChequeRecebido> findChequesByPeriodoSituacao(Empresa empresa, Date inicio, Date fim, ClienteFornecedor clienteFornecedor, SituacaoCheque situacao);

	/**
	 * Raw projection rows for the dashboard. Callers read the columns by position.
	 */
	public List<Object[]> findChequesBomParaHojePainelView();

	/**
	 * Versão otimizada de findChequesRecebidosEmpresa. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param clienteFornecedor
	 */
	public List<Object[]> findChequesRecebidosEmpresaOtimizado(Empresa empresa, ClienteFornecedor clienteFornecedor);

	/**
	 * Versão otimizada de findChequesRecebidosEmpresaByStatus. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param status
	 * @param situacao
	 * @param clienteFornecedor
	 */
	public List<Object[]> findChequesRecebidosEmpresaByStatusOtimizado(Empresa empresa, ChequeRecebido.StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor clienteFornecedor);

	/**
	 * Versão otimizada de findChequesByPeriodoStatus. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param dataInicio
	 * @param dataFim
	 * @param status
	 * @param situacao
	 * @param clienteFornecedor
	 */
	public List<Object[]> findChequesByPeriodoStatusOtimizado(Empresa empresa, Date dataInicio, Date dataFim, ChequeRecebido.StatusChequeRecebido status, SituacaoCheque situacao, ClienteFornecedor clienteFornecedor);

	/**
	 * Versão otimizada de findChequesByPeriodo. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param dataInicio
	 * @param dataFim
	 * @param clienteFornecedor
	 */
	public List<Object[]> findChequesByPeriodoOtimizado(Empresa empresa, Date dataInicio, Date dataFim, ClienteFornecedor clienteFornecedor);

	/**
	 * Versão otimizada de findChequesByPeriodoSituacao. Retorna campos simples.
	 * 
	 * @param empresa
	 * @param dataInicio
	 * @param dataFim
	 * @param clienteFornecedor
	 * @param situacaoCheque
	 */
	public List<Object[]> findChequesByPeriodoSituacaoOtimizado(Empresa empresa, Date dataInicio, Date dataFim, ClienteFornecedor clienteFornecedor, SituacaoCheque situacaoCheque);
}
