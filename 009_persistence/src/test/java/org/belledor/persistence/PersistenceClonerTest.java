/*
 * Checks that PersistenceCloner turns a saved Cupom graph into a copy that can be persisted as
 * new. The copy's ids are cleared, while plain fields and the many-to-one Cliente are kept. Each
 * one-to-many child is copied again and pointed back at the copy, and a field marked
 * NoPersistenceCopy with setNull is cleared.
 */
package org.belledor.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.junit.Test;

public class PersistenceClonerTest {

	@Entity
	public static class Cliente {
		@Id
		Long id = 7L;
	}

	@Entity
	public static class Cupom {
		@Id
		Long id;
		String numero;
		@ManyToOne
		Cliente cliente;
		@OneToMany(mappedBy = "cupom")
		List<Item> itens = new ArrayList<>();
		@NoPersistenceCopy(setNull = true)
		String protocolo;
		/**
		 * Here forClasses names only Item, and the test expects "obs" to survive copying a Cupom.
		 */
		@NoPersistenceCopy(forClasses = Item.class, setNull = true)
		String observacao;
	}

	@Entity
	public static class Item {
		@Id
		Long id;
		@ManyToOne
		Cupom cupom;
		String produto;
	}

	@Test
	public void copiaSemIdComFilhosNovosEReferenciasMantidas() {
		Cupom cupom = new Cupom();
		cupom.id = 10L;
		cupom.numero = "123";
		cupom.cliente = new Cliente();
		cupom.protocolo = "135";
		cupom.observacao = "obs";
		Item item = new Item();
		item.id = 11L;
		item.cupom = cupom;
		item.produto = "café";
		cupom.itens.add(item);

		Cupom copia = (Cupom) new PersistenceCloner(cupom).generateCopyToPersist();

		assertNull(copia.id);
		assertEquals("123", copia.numero);
		// The many-to-one Cliente must be the very same instance, not a clone.
		assertSame(cupom.cliente, copia.cliente);
		assertNull(copia.protocolo);
		assertEquals("obs", copia.observacao);
		assertEquals(1, copia.itens.size());
		Item itemCopia = copia.itens.get(0);
		// The child is a new object with no id, and its back-reference must point at the copy.
		assertNotSame(item, itemCopia);
		assertNull(itemCopia.id);
		assertEquals("café", itemCopia.produto);
		assertSame(copia, itemCopia.cupom);
		// The source graph stays untouched, so the original item still has id 11.
		assertEquals(Long.valueOf(11L), item.id);
	}
}
