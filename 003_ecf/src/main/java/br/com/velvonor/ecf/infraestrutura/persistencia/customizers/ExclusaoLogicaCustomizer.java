package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.CollectionMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;

/**
 * Makes remove() a soft delete for an entity with an ativo column: the row keeps its id and only ativo turns false,
 * so the Reativar screens list it. Its lists (rows of its own and links of a join table) stay as well, so Reativar
 * gives the same record back. Not for an entity with a privately owned list in a join table (orphanRemoval without
 * mappedBy): EclipseLink would still delete those rows, and their links would block it.
 */
public class ExclusaoLogicaCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		descriptor.getQueryManager().setDeleteSQLString("update " + descriptor.getTables().get(0).getQualifiedName() + " set ativo = false where id = #ID");
		for (DatabaseMapping mapping : descriptor.getMappings()) {
			if (mapping.isCollectionMapping()) {
				// EclipseLink then issues no DELETE for the list, as if the database took care of it
				((CollectionMapping) mapping).setIsCascadeOnDeleteSetOnDatabase(true);
			}
		}
	}

}
