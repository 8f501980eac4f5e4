/*
 * Persistence contract for CartaCorrecao, bound by default through Guice to
 * CartaCorrecaoRepositoryImpl. Both of its queries are keyed by the NotaFiscal being corrected.
 */
package br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CartaCorrecaoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(CartaCorrecaoRepositoryImpl.class)
public interface CartaCorrecaoRepository extends BasicRepository<CartaCorrecao>{

	
	/**
	 * The signature returns one CartaCorrecao per nota, not a list.
	 */
	CartaCorrecao getCartaCorrecaoNota(NotaFiscal notaFiscal);

	
	/**
	 * Returns a boxed Long, so check it for null before unboxing it into arithmetic.
	 */
	Long getSequencialCartaCorrecao(NotaFiscal notaFiscal);
	
	
}
