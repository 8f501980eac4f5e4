/*
 * Declares access to correction letters with lookups keyed by a Cte: one letter, all letters, and
 * a sequence number for the next letter; Guice defaults to CartaCorrecaoCteRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.cce;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CartaCorrecaoCteRepositoryImpl;

import java.util.List;

import com.google.inject.ImplementedBy;

@ImplementedBy(CartaCorrecaoCteRepositoryImpl.class)
public interface CartaCorrecaoCteRepository extends BasicRepository<CartaCorrecaoCte> {

	CartaCorrecaoCte getCartaCorrecaoCte(Cte cte);

	List<CartaCorrecaoCte> findCartasByCte(Cte cte);

	Long getSequencialCartaCorrecao(Cte cte);
}
