package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;

/**
 * The SQL names the table and column literally. adicionais must match the attribute name, or
 * customize() fails on a null mapping.
 */
public class DepartamentoCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a Departamento a soft delete: the row keeps its id and only ativo turns false.
		descriptor.getQueryManager().setDeleteSQLString("update Departamento set ativo = false where id = #ID");
		// Its adicionais stay with it for Reativar: remove() no longer deletes them (taking one out of the list still does).
		((ForeignReferenceMapping) descriptor.getMappingForAttributeName("adicionais")).setIsCascadeOnDeleteSetOnDatabase(true);
	}

}
