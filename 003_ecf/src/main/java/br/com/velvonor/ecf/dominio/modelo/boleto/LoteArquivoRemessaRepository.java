/*
 * Repository contract for remittance file batches, bound by Guice's ImplementedBy to
 * LoteArquivoRemessaRepositoryImpl. It lists batches per account and date range and exposes a
 * per-account daily sequence number and a check whether a batch number is already in use.
 */
package br.com.velvonor.ecf.dominio.modelo.boleto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LoteArquivoRemessaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(LoteArquivoRemessaRepositoryImpl.class)
public interface LoteArquivoRemessaRepository extends BasicRepository<LoteArquivoRemessa> {

	List<LoteArquivoRemessa> findAllByContaCorrente(Conta conta, Date dataInicial, Date dataFinal);
	
	Integer getSequencialDiario(Conta conta);
	
	boolean isLoteSequencialDiarioUtilizado(Conta conta, Integer numeroLote, Integer idRemessa);
	
}
