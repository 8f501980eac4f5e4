/*
 * Repository for LoteNfe that adds one lookup by a receipt-number string; through @ImplementedBy,
 * Guice injects LoteNfeRepositoryImpl unless another binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LoteNfeRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(LoteNfeRepositoryImpl.class)
public interface LoteNfeRepository extends BasicRepository<LoteNfe> {

	LoteNfe findByNumeroRecibo(String numeroRecibo);
}
