/*
 * Declares CupomFiscal queries on top of BasicRepository: by id, by ambiente, by date range with
 * or without a status string, and by Delivery; Guice injects CupomFiscalRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.cfe;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CupomFiscalRepositoryImpl;

import java.util.Date;
import java.util.List;

import com.google.inject.ImplementedBy;

@ImplementedBy(CupomFiscalRepositoryImpl.class)
public interface CupomFiscalRepository extends BasicRepository<CupomFiscal> {

	/**
	 * Methods without a modifier are still public, as every interface method is.
	 */
	CupomFiscal getCupomFiscal(Long id);

	CupomFiscal getUltimoCupomEmitido(AmbienteCupomFiscalEnum ambiente);

	Long getUltimoNumeroCupomFiscal(AmbienteCupomFiscalEnum ambiente);

	List<CupomFiscal> findCuponsFiscaisPeriodo(Date dataInicial, Date dataFinal);

	List<CupomFiscal> findCuponsFiscaisPeriodoStatus(Date dataInicial, Date dataFinal, String status);

	CupomFiscal findByDelivery(Delivery delivery);

	List<CupomFiscal> findCuponsPorPeriodoOptimized(Date dataInicial, Date dataFinal, String status);
}
