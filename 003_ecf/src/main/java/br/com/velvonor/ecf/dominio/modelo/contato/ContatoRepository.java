/*
 * Declares the persistence operations for contact records, adding a filtered period search to the
 * basic repository operations.
 */
package br.com.velvonor.ecf.dominio.modelo.contato;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ContatoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

/**
 * Guice binds this interface to ContatoRepositoryImpl when no explicit binding is given.
 */
@ImplementedBy(ContatoRepositoryImpl.class)
public interface ContatoRepository extends BasicRepository<Contato> {

	/**
	 * Searches contacts between two dates, narrowed by a client/supplier and a contact type.
	 */
	List<Contato> findAllPeriodo(Date dataInicial, Date dataFinal, ClienteFornecedor clienteFornecedor , TipoContato tipoContato);
	
}
