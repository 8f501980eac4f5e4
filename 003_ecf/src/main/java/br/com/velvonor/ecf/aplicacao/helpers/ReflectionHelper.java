package br.com.velvonor.ecf.aplicacao.helpers;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joor.Reflect;
import org.joor.ReflectException;

public class ReflectionHelper {

    /**
     * Retorna todos os campos de uma classe, inclusive os herdados.
     */
    public static List<Field> getAllFields(Class<?> type) {
        // Includes the declared fields of every superclass, subclass fields first; shadowed names
        // appear more than once.
        return getAllFields(new ArrayList<Field>(), type);
    }

    public static Map<String, Field> getFieldsMap(Class<?> type) {
        return getFieldsMap(type, false);
    }

    /**
     * Obtém todos os campos da classe em um mapa, acessível com o nome do
     * campo.
     */
    public static Map<String, Field> getAllFieldsMap(Class<?> type) {
        return getFieldsMap(type, true);
    }

    /**
     * When names repeat across the hierarchy, the superclass field overwrites the subclass one,
     * since it is put later.
     */
    public static Map<String, Field> getFieldsMap(Class<?> type, boolean makeAccessible) {

        Map<String, Field> fields = Maps.newHashMap();

        for( Field campo : getAllFields(type) ) {

            if (makeAccessible) {
                campo.setAccessible(true);
            }

            fields.put(campo.getName(), campo);
        }

        return fields;
    }

    private static List<Field> getAllFields(List<Field> fields, Class<?> type) {

        fields.addAll(Arrays.asList(type.getDeclaredFields()));

        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }

    public static List<Method> getAllMethods(Class<?> type) {
        return getAllMethods(new ArrayList<Method>(), type);
    }

    public static Method getMethod(Object obj, String methodName) {
        // Returns null when no method matches; with overloads the first collected one is returned.
        return Iterables.getFirst(getMethodByName(obj, methodName), null);
    }

    public static List<Method> getMethodByName(Object obj, String methodName) {
        return Lists.newArrayList(getMethodMap(obj.getClass()).get(methodName));
    }

    public static Multimap<String, Method> getMethodMap(Class<?> type) {

        Multimap<String, Method> methodMap = ArrayListMultimap.create();

        for( Method met : getAllMethods(type) ) {
            methodMap.put(met.getName(), met);
        }

        return methodMap;
    }

    private static List<Method> getAllMethods(List<Method> fields, Class<?> type) {

        // Collects declared methods of the class and all superclasses and makes each accessible.
        fields.addAll(Arrays.asList(type.getDeclaredMethods()));

        if (type.getSuperclass() != null) {
            fields = getAllMethods(fields, type.getSuperclass());
        }

        // This runs at every level of the recursion, so methods near the base class are made
        // accessible again for each subclass above them.
        for (Method method : fields) {
            method.setAccessible(true);
        }

        return fields;

    }

    /**
     * Procura uma string dentro do objeto dado, em relação a um campo em
     * especifico.
     * 
     * @param object
     *           Objeto a ser testado
     * @param contents
     *           Conteúdo a ser testado no campo do objeto
     * @param campos
     *           Campos a serem filtrados
     * @param compareStartsWith
     *           true = compara se o conteúdo começa igual
     *           false = compara se o conteúdo está completamente em uma string.
     * @return
     *           true: caso a string procurada for encontrada / false: Não foi
     *           encontrado nada com base no conteúdo passado
     */
    public static boolean compare(Object object, String contents, String[] campos, boolean compareStartsWith, boolean ignoreAccents) {

        for( String campo : campos ) {

            // in the case this is a composed field, ex: basicEntity.name
            String[] atributos = campo.split("\\.");

            Object reflection;

            // A dotted path such as "a.b" is resolved step by step; a null in the middle turns
            // into "" and never matches a non-empty search.
            if (atributos.length > 1) {

                reflection = getNestedValue(object, atributos);

            } else {

                reflection = getValue(object, campo);

            }

            // se o campo não tem dados para comparar, não é necessário continuar.
            if (reflection == null)
                continue;

            String valor = null;

            if (reflection instanceof Date) {
                // Dates and decimals are compared in their formatted text, so the search must use
                // the same format as the screen.
                valor = FormatterHelper.getSimpleDateFormat().format(reflection);
            } else if (reflection instanceof BigDecimal) {
                valor = FormatterHelper.getDecimalFormatSemPonto().format(reflection);
            } else {
                valor = reflection.toString();
            }

            //Remove Accents tags
            valor = ignoreAccents ? FormatterHelper.removeAccents(valor) : valor;
            contents = ignoreAccents ? FormatterHelper.removeAccents(contents) : contents;
            
            // Prefix mode ignores letter case: "ab" matches "ABC". An empty contents always
            // matches a non-null field.
            boolean search = compareStartsWith ? 
              valor.length() >= contents.length() && valor.substring(0, contents.length()).equalsIgnoreCase(contents) : 
              StringUtils.containsIgnoreCase(valor,contents);

            if (search) 
                return true;

        }

        return false;

    }

    private static Object getNestedValue(final Object object, final String[] atributos) {
        Object reflection = object;

        for( String atributo : atributos ) {

            if (reflection == null) {
                return "";
            }

            reflection = getValue(reflection, atributo);

        }

        return reflection;
    }

    /**
     * Calls getX(), falling back to isX() only when getX() does not exist; other reflection errors
     * are rethrown. A dotted name recurses and stops at the first null.
     */
    public static Object getValue(Object object, String campo) {

        Object value = null;

        String restante = StringUtils.substringAfter(campo, ".");

        String atributo = StringUtils.capitalize(StringUtils.substringBefore(campo, "."));

        try {
            value = Reflect.on(object).call("get" + atributo).get();
        } catch (ReflectException re) {

            if (re.getCause() instanceof NoSuchMethodException) {
                value = Reflect.on(object).call("is" + atributo).get();
            } else {
                throw re;
            }

        }

        return restante != null && !restante.isEmpty() && value != null ? getValue(value, restante) : value;
    }

    public static Class<?> getFieldType(Class<?> clazz, String campo) throws Exception {

        Class<?> fieldClass = null;

        String restante = StringUtils.substringAfter(campo, ".");

        String atributo = StringUtils.capitalize(StringUtils.substringBefore(campo, "."));
        try {
            // Only public getters are found; the "is" fallback throws NoSuchMethodException when
            // neither exists.
            fieldClass = clazz.getMethod("get" + atributo).getReturnType();
        } catch( NoSuchMethodException e ) {
            fieldClass = clazz.getMethod("is" + atributo).getReturnType();
        }



        return restante != null && !restante.isEmpty() && fieldClass != null ? getFieldType(fieldClass, restante)
                : fieldClass;
    }

    /**
    * Obtém o valor de um field
    */
	public static Object getFieldValue(Object object, String campo) {
		
		return Reflect.on(object).field(campo).get();
		
	}
	
	/**
	 * Atribui um valor com Reflection
	 * @param object Objeto a ser setado
	 * @param campo  Campo a ser setado
	 * @param valor  Valor a ser setado
	 */
	public static void setValue(Object object, String campo, Object valor) {
		// campo must be a single name; no dotted path is followed here.
		Reflect.on(object).call("set" + StringUtils.capitalize(campo), valor);
	}

    /**
     * Overload {@link ReflectionHelper#compare(Object, String, String[], boolean, boolean)}
     */
    public static boolean compare(Object object, String contents, String campo, boolean compareStartsWith, boolean ignoreAccents) {
        return compare(object, contents, new String[] { campo }, compareStartsWith, ignoreAccents);
    }

    /**
     * Faz a somatoria de um campo em especifico. tem que ser um BigDecimal.
     */
    public static BigDecimal sumValue(final List<?> values, final String campo) {

        BigDecimal total = BigDecimal.ZERO;

        // Null values are skipped; any non-BigDecimal value throws ClassCastException.
        for(final Object object : values){
            final Object value = getValue(object, campo);

            if(value == null) {
                continue;
            }

            total = total.add((BigDecimal) value);
        }

        return total;
    }


	public static String getEnumCodigoDescricao(Enum<?> enumm) {
	    String codigo = (String) getValue(enumm, "codigo");
	    String descricao = (String) getValue(enumm, "descricao");
	    // Nulls print as "null", so an enum missing these getters still fails with a
	    // ReflectException.
	    return  String.format("%s - %s", codigo, descricao);

	}
	
	public static boolean isFinal(final Field f) {
		return Modifier.isFinal(f.getModifiers());
	}

}
