/*
 * Stand-in for rcputils' de.ralfebert.rcputils.properties.PropertyValue (no registry serves it): a
 * bean property, possibly a dotted path such as "cliente.nome", read through its getters (null
 * when a step is null) and written through the last setter.
 */
package de.ralfebert.rcputils.properties;

import java.lang.reflect.Method;

public class PropertyValue extends BaseValue<Object> {

	private final String[] caminho;

	public PropertyValue(String property) {
		this.caminho = property.split("\\.");
	}

	@Override
	public Object get(Object element) {
		Object atual = element;
		for (String nome : caminho) {
			if (atual == null) {
				return null;
			}
			atual = ler(atual, nome);
		}
		return atual;
	}

	public void set(Object element, Object value) {
		Object dono = element;
		for (int i = 0; i < caminho.length - 1 && dono != null; i++) {
			dono = ler(dono, caminho[i]);
		}
		if (dono == null) {
			return;
		}
		String setter = "set" + maiuscula(caminho[caminho.length - 1]);
		for (Method metodo : dono.getClass().getMethods()) {
			if (metodo.getName().equals(setter) && metodo.getParameterCount() == 1) {
				try {
					metodo.invoke(dono, value);
					return;
				} catch (ReflectiveOperationException | IllegalArgumentException e) {
					throw new IllegalStateException("Não foi possível gravar " + setter + " em " + dono.getClass().getName(), e);
				}
			}
		}
		throw new IllegalArgumentException("Propriedade sem setter: " + setter + " em " + dono.getClass().getName());
	}

	private static Object ler(Object objeto, String nome) {
		for (String prefixo : new String[] { "get", "is" }) {
			try {
				return objeto.getClass().getMethod(prefixo + maiuscula(nome)).invoke(objeto);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Não foi possível ler " + nome + " de " + objeto.getClass().getName(), e);
			}
		}
		throw new IllegalArgumentException("Propriedade sem getter: " + nome + " em " + objeto.getClass().getName());
	}

	private static String maiuscula(String nome) {
		return nome.isEmpty() ? nome : Character.toUpperCase(nome.charAt(0)) + nome.substring(1);
	}
}
