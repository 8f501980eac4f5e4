/*
 * Declares NotaFiscalServico queries on top of BasicRepository. They cover the next NFS-e number,
 * lookup by one RPS number or a list of them, and listing all notes or only those in a date
 * period. The number, full-list and period queries each take an AmbienteNFSeEnum value. Guice
 * injects NotaFiscalServicoRepositoryImpl unless an explicit binding replaces it.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NotaFiscalServicoRepositoryImpl;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(NotaFiscalServicoRepositoryImpl.class)
public interface NotaFiscalServicoRepository extends BasicRepository<NotaFiscalServico> {

	Long findProximoNumeroNFSe(AmbienteNFSeEnum ambiente);

	NotaFiscalServico findNotaByNumeroRPS(Long numeroRPS);

	List<NotaFiscalServico> findNotasByNumeroRPS(List<Long> numerosRPS);

	List<NotaFiscalServico> findAll(AmbienteNFSeEnum ambiente);

	List<NotaFiscalServico> findNotasPeriodo(Date dataInicial, Date dataFinal, AmbienteNFSeEnum ambiente);

	List<NotaFiscalServico> findNotasPeriodoOptimized(Date dataInicial, Date dataFinal, 
			AmbienteNFSeEnum ambiente);
}
