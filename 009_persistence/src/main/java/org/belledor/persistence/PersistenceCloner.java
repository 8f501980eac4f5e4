package org.belledor.persistence;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

/**
 * Copia uma entidade JPA para ser gravada como uma linha nova: o {@code @Id} e o {@code @Version}
 * ficam sem valor; as coleções e relações próprias (OneToMany, OneToOne, embutidos) são copiadas
 * em profundidade, com as referências de volta apontando para a cópia; as referências a outras
 * entidades (ManyToOne, ManyToMany) são mantidas. Campos com {@link NoPersistenceCopy} não são
 * copiados quando a cópia parte de uma das classes de {@code forClasses} (ou de qualquer classe,
 * no padrão); com {@code setNull} ficam nulos, senão guardam o valor que o construtor deu.
 */
public class PersistenceCloner {

	private final Object entity;
	/**
	 * Maps each original, by identity, to its copy. Shared objects and cycles get a single copy,
	 * and a second generateCopyToPersist returns the first copy.
	 */
	private final Map<Object, Object> copias = new IdentityHashMap<>();

	public PersistenceCloner(Object entity) {
		this.entity = entity;
	}

	public Object generateCopyToPersist() {
		if (entity == null) {
			return null;
		}
		return copiar(entity);
	}

	private Object copiar(Object origem) {
		Object pronta = copias.get(origem);
		if (pronta != null) {
			return pronta;
		}
		try {
			Object copia = novaInstancia(origem.getClass());
			// Registered before the fields are copied, so a back reference to this object resolves
			// to the copy instead of recursing.
			copias.put(origem, copia);
			// Walks the superclasses so that inherited fields are copied too.
			for (Class<?> c = origem.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field campo : c.getDeclaredFields()) {
					int mod = campo.getModifiers();
					// Final fields keep the value the no-arg constructor gave them.
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || campo.isSynthetic()) {
						continue;
					}
					campo.setAccessible(true);
					// Id and Version keep the constructor's value, which is null for an object
					// field only when it has no initialiser.
					if (campo.isAnnotationPresent(Id.class) || campo.isAnnotationPresent(Version.class)) {
						continue;
					}
					NoPersistenceCopy marca = campo.getAnnotation(NoPersistenceCopy.class);
					if (marca != null && valeParaEstaCopia(marca)) {
						// A primitive field cannot be nulled, so it keeps the constructor's value.
						if (marca.setNull() && !campo.getType().isPrimitive()) {
							campo.set(copia, null);
						}
						continue;
					}
					campo.set(copia, copiarValor(campo, campo.get(origem)));
				}
			}
			return copia;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Não foi possível copiar " + origem.getClass().getName(), e);
		}
	}

	/**
	 * Matched against the class the copy started from, not the class declaring the field; an empty
	 * forClasses never matches.
	 */
	private boolean valeParaEstaCopia(NoPersistenceCopy marca) {
		for (Class<?> classe : marca.forClasses()) {
			if (classe.isAssignableFrom(entity.getClass())) {
				return true;
			}
		}
		return false;
	}

	private Object copiarValor(Field campo, Object valor) throws ReflectiveOperationException {
		if (valor == null) {
			return null;
		}
		// Checked before the reference test, so a ManyToOne back to an entity already being copied
		// gets the copy, as a child's link to its parent does.
		if (copias.containsKey(valor)) {
			return copias.get(valor);
		}
		// Reference fields keep their value, and their collection elements stay as they are; only
		// the container is new.
		boolean referencia = campo.isAnnotationPresent(ManyToOne.class) || campo.isAnnotationPresent(ManyToMany.class);
		if (valor instanceof Collection) {
			// Lists become ArrayList and sets become LinkedHashSet, so a sorted set keeps
			// insertion order instead of sorting.
			Collection<Object> nova = novaColecao(valor);
			for (Object item : (Collection<?>) valor) {
				nova.add(referencia ? item : copiarElemento(item));
			}
			return nova;
		}
		if (valor instanceof Map) {
			// Every map becomes a LinkedHashMap; keys are shared and only values are copied.
			Map<Object, Object> nova = new LinkedHashMap<>();
			for (Map.Entry<?, ?> item : ((Map<?, ?>) valor).entrySet()) {
				nova.put(item.getKey(), referencia ? item.getValue() : copiarElemento(item.getValue()));
			}
			return nova;
		}
		// Dates are mutable, so each copy gets its own; other non-persistent values are shared.
		if (valor instanceof Date) {
			return ((Date) valor).clone();
		}
		if (!referencia && ehPersistente(valor.getClass())) {
			return copiar(valor);
		}
		return valor;
	}

	private Object copiarElemento(Object item) {
		if (item != null && ehPersistente(item.getClass())) {
			return copiar(item);
		}
		return item;
	}

	/**
	 * The Entity or Embeddable mark may sit on any superclass.
	 */
	private static boolean ehPersistente(Class<?> classe) {
		for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
			if (c.isAnnotationPresent(Entity.class) || c.isAnnotationPresent(Embeddable.class)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Collection<Object> novaColecao(Object original) {
		if (original instanceof List) {
			return new ArrayList<>();
		}
		if (original instanceof Set) {
			return new LinkedHashSet<>();
		}
		// Other collections need a no-arg constructor; without one, an ArrayList is used.
		try {
			return (Collection<Object>) novaInstancia(original.getClass());
		} catch (ReflectiveOperationException e) {
			return new ArrayList<>();
		}
	}

	/**
	 * Requires a no-arg constructor, which may be private. For entities, its absence ends in the
	 * IllegalStateException thrown by copiar.
	 */
	private static Object novaInstancia(Class<?> classe) throws ReflectiveOperationException {
		Constructor<?> construtor = classe.getDeclaredConstructor();
		construtor.setAccessible(true);
		return construtor.newInstance();
	}
}
